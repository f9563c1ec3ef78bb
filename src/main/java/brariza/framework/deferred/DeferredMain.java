package brariza.framework.deferred;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Deferred 시스템 시작. Spring context 를 읽어 각 구성요소를 만들고 init 하며,
 * JVM 종료 시 context 를 닫아 destroy 가 실행되게 한다. 실행 중인 스레드가 프로그램을 유지한다.
 */
public class DeferredMain
{
    public static void main(String[] args)
    {
        new ClassPathXmlApplicationContext("deferred-context.xml").registerShutdownHook();
    }
}
