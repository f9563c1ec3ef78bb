package brariza.framework.core.data;

/**
 * 온라인 거래 컨텍스트
 */
public interface IOnlineContext
{
    /**
     * 컨텍스트 필드 값을 가져온다. (예: TR_CD)
     * @param name - 필드 이름
     * @return String
     */
    public String getField(String name);
}
