package brariza.framework.core.data;

/**
 * 거래 결과 메시지
 */
public interface IResultMessage
{
    /**
     * 결과 메시지 아이디
     * @return String
     */
    public String getMessageId();

    /**
     * 결과 상태. 0 은 실패.
     * @return int
     */
    public int getStatus();
}
