package brariza.framework.deferred;

/**
 * Deferred 관련 상수 인터페이스
 *
 */
public interface IDeferredConstants
{
    /** TX ID 지정이 존재하지 않을경우 디폴트 */
    public static final String DEFERRED_TX_NOT_EXIST = "N/A";
}
