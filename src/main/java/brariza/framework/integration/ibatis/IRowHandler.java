package brariza.framework.integration.ibatis;

/**
 * 조회 결과를 한 건씩 받아 처리하는 콜백
 */
public interface IRowHandler
{
    /**
     * 조회 결과 한 건을 처리한다.
     * @param row - 결과 한 건
     */
    public void handleRow(Object row);
}
