package brariza.framework.core.util;

import java.util.Map;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

/**
 * Deferred 컨디션 문법(조건 판정 스크립트).
 * Spring Expression Language 로 해석하며, 거래로그 한 건의 필드를 이름으로 읽는다.
 * <pre>
 * 예) TR_CD == 'TX100' and CH_CD == 'IB'
 * </pre>
 */
public class NexadminConditionExpression
{
    private static final EvaluationContext CONTEXT = SimpleEvaluationContext.forPropertyAccessors(new MapAccessor()).build();

    private final Expression expression;

    public NexadminConditionExpression(String syntax)
    {
        this.expression = new SpelExpressionParser().parseExpression(syntax);
    }

    /**
     * 거래로그 한 건이 조건을 충족하는지 판정한다. 조건에 쓰인 필드가 없는 거래로그는 충족하지 않는다.
     * @param row - 거래로그 필드
     * @return boolean
     */
    public boolean matches(Map<String, String> row)
    {
        try
        {
            return Boolean.TRUE.equals(expression.getValue(CONTEXT, row, Boolean.class));
        }
        catch (EvaluationException e)
        {
            return false;
        }
    }
}
