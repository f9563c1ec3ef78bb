package brariza.framework.core.data;

/**
 * 거래 요청/응답 데이터 셋
 */
public interface IDataSet
{
    /**
     * 필드 값을 넣는다.
     * @param name - 필드 이름
     * @param value - 값
     */
    public void putField(String name, Object value);

    /**
     * 필드 값을 가져온다.
     * @param name - 필드 이름
     * @return Object
     */
    public Object getField(String name);

    /**
     * 거래 결과 메시지
     * @return IResultMessage
     */
    public IResultMessage getResultMessage();

    /**
     * 거래 결과 메시지를 설정한다.
     * @param resultMessage - IResultMessage
     */
    public void setResultMessage(IResultMessage resultMessage);
}
