package brariza.framework.core.util;

/**
 * 프레임워크 기본 유틸리티
 */
public final class BaseUtils
{
    /** 인스턴스 아이디를 지정하는 시스템 프로퍼티 */
    public static final String FWK_ID_PROPERTY = "brariza.fwk.id";

    private BaseUtils()
    {
    }

    /**
     * 현 인스턴스(Work Server Instance)의 아이디.
     * @return String - 시스템 프로퍼티 brariza.fwk.id
     */
    public static String getFwkId()
    {
        return System.getProperty(FWK_ID_PROPERTY);
    }
}
