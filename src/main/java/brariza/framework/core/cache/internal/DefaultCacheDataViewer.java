package brariza.framework.core.cache.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 캐시 데이터 뷰어 기본 클래스. 한 행의 값을 탭으로 구분하여 UTF-8 로 write 한다.
 */
public class DefaultCacheDataViewer
{
    /**
     * 값들을 탭으로 구분한 한 행으로 stream 에 write 한다.
     * @param out - OutputStream
     * @param buff - 행을 만들 버퍼(재사용)
     * @param values - 행의 값
     * @throws IOException
     */
    protected void write(OutputStream out, StringBuilder buff, Object[] values) throws IOException
    {
        buff.setLength(0);
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                buff.append('\t');
            }
            buff.append(values[i]);
        }
        buff.append('\n');
        out.write(buff.toString().getBytes(StandardCharsets.UTF_8));
    }
}
