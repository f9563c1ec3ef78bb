package brariza.framework.deferred;

/**
 * 이름을 제공하는 인터페이스.
 * 주로 로깅 시 호출 객체의 이름을 얻기 위해 사용된다.
 */
public interface IDeferredNameAware
{
	/**
	 * 이름을 리턴한다.
	 * @return String
	 */
	public String getName();
}
