package brariza.framework.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 온라인 거래 컨텍스트
 */
public class OnlineContext implements IOnlineContext
{
    private final Map<String, String> fields;

    /**
     * @param fields - 컨텍스트 필드 (복사하여 보관)
     */
    public OnlineContext(Map<String, String> fields)
    {
        this.fields = new HashMap<String, String>(fields);
    }

    public String getField(String name)
    {
        return fields.get(name);
    }
}
