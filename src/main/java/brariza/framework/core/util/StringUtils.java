package brariza.framework.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 문자열 유틸리티
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * 구분자로 나누어 각 항목을 trim 한 목록을 만든다. 빈 항목은 버린다.
     * @param str - 원본 문자열 (null 이면 빈 목록)
     * @param delimiter - 구분자
     * @return List&lt;String&gt;
     */
    public static List<String> stringToList(String str, char delimiter)
    {
        List<String> list = new ArrayList<String>();
        if (str == null)
        {
            return list;
        }
        int start = 0;
        while (start <= str.length())
        {
            int end = str.indexOf(delimiter, start);
            if (end < 0)
            {
                end = str.length();
            }
            String item = str.substring(start, end).trim();
            if (item.length() > 0)
            {
                list.add(item);
            }
            start = end + 1;
        }
        return list;
    }

    /**
     * 왼쪽을 pad 문자열로 채워 length 길이로 만든다. 더 긴 문자열은 그대로 둔다.
     * @param str - 원본 문자열
     * @param length - 길이
     * @param pad - 채울 문자열
     * @return String
     */
    public static String lpad(String str, int length, String pad)
    {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < length)
        {
            sb.insert(0, pad);
        }
        return sb.toString();
    }

    /**
     * 긴 문자열을 잘라 marker 를 붙인 전체 길이가 length 가 되도록 한다. 짧은 문자열은 그대로 둔다.
     * @param str - 원본 문자열
     * @param length - 최대 길이
     * @param marker - 잘렸음을 표시하는 문자열
     * @return String
     */
    public static String fixLength(String str, int length, String marker)
    {
        if (str == null || str.length() <= length)
        {
            return str;
        }
        return str.substring(0, length - marker.length()) + marker;
    }
}
