/*
 * Holds named request or response fields in an unsynchronized HashMap plus one result message. A
 * field stored as null and an absent field both read back as null.
 */
package brariza.framework.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 거래 요청/응답 데이터 셋
 */
public class DataSet implements IDataSet
{
    private final Map<String, Object> fields = new HashMap<String, Object>();
    private IResultMessage resultMessage;

    public void putField(String name, Object value)
    {
        fields.put(name, value);
    }

    public Object getField(String name)
    {
        return fields.get(name);
    }

    public IResultMessage getResultMessage()
    {
        return resultMessage;
    }

    public void setResultMessage(IResultMessage resultMessage)
    {
        this.resultMessage = resultMessage;
    }
}
