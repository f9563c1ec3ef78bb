package brariza.framework.deferred.sample.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import brariza.framework.deferred.DeferredStatus;

/**
 * 지연처리로그에 기록하지 못한 실행 결과를 처리일자별 복구 파일에 남기고 읽는다.
 * <pre>
 * 파일 : {restoreDir}/deferred-restore-{logBsnDt}.properties
 * 항목 : {seqNo}.{targetTxId}={status id},{exeCnt},{갱신시각 yyyy-MM-dd HH:mm:ss.SSS}
 * </pre>
 */
public class SampleDeferredRestoreFileHandler {

	private String restoreDir = ".";

	/**
	 * 복구 파일 폴더 설정.
	 * @param restoreDir 복구 파일 폴더
	 */
	public void setRestoreDir(String restoreDir) {
		this.restoreDir = restoreDir;
	}

	/**
	 * 실행 결과를 현재 시각과 함께 복구 파일에 추가한다.
	 */
	public synchronized void write(String logBsnDt, long seqNo, String targetTxId, DeferredStatus status, int exeCnt) throws IOException {
		File file = getFile(logBsnDt);
		file.getParentFile().mkdirs();
		Properties props = new Properties();
		props.setProperty(key(seqNo, targetTxId), status.getId() + "," + exeCnt + "," + new Timestamp(System.currentTimeMillis()));
		OutputStream out = new FileOutputStream(file, true);
		try {
			props.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * 처리일자의 복구 파일을 읽는다. 파일이 없으면 빈 Properties.
	 */
	public synchronized Properties read(String logBsnDt) {
		Properties props = new Properties();
		File file = getFile(logBsnDt);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("restore file read fail. " + file, e);
			}
		}
		return props;
	}

	/**
	 * 복구 파일에 seqNo, targetTxId 의 결과가 있으면 돌려준다. 없으면 null.
	 */
	public Info contains(Properties props, long seqNo, String targetTxId) {
		String value = props.getProperty(key(seqNo, targetTxId));
		if (value == null) {
			return null;
		}
		String[] values = value.split(",", 3);
		Info info = new Info();
		info.status = values[0];
		info.exeCnt = Integer.parseInt(values[1]);
		info.updDate = Timestamp.valueOf(values[2]);
		return info;
	}

	private File getFile(String logBsnDt) {
		return new File(restoreDir, "deferred-restore-" + logBsnDt + ".properties");
	}

	private static String key(long seqNo, String targetTxId) {
		return seqNo + "." + targetTxId;
	}

	/**
	 * 복구 파일의 결과 한 건.
	 */
	public static class Info {
		/** DeferredStatus id */
		public String status;
		public int exeCnt;
		public Date updDate;

		public String toString() {
			return "status=" + status + ", exeCnt=" + exeCnt + ", updDate=" + updDate;
		}
	}
}
