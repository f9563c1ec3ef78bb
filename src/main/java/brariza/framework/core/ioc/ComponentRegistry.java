package brariza.framework.core.ioc;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 컴포넌트 레지스트리.
 * Spring application context 에 bean 으로 등록되어, 그 context 의 bean 을 id 로 찾아준다.
 */
public class ComponentRegistry implements ApplicationContextAware
{
    private static ApplicationContext context;

    public void setApplicationContext(ApplicationContext applicationContext)
    {
        context = applicationContext;
    }

    /**
     * id 로 등록된 컴포넌트를 찾는다.
     * @param id - 컴포넌트 아이디(bean id)
     * @return Object
     * @throws org.springframework.beans.BeansException 등록된 컴포넌트가 없을 때
     */
    public static Object lookup(String id)
    {
        if (context == null)
        {
            throw new IllegalStateException("ComponentRegistry is not initialized. id=" + id);
        }
        return context.getBean(id);
    }
}
