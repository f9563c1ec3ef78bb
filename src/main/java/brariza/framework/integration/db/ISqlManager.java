package brariza.framework.integration.db;

import java.util.List;

import brariza.framework.integration.ibatis.IRowHandler;

/**
 * SQL 실행 관리자. 문장 아이디는 SQL map 의 namespace.id 형식이다.
 * 세션은 호출 스레드에 속하며, 세션 밖의 호출은 각각 자동 commit 된다.
 * DB 오류는 unchecked exception 으로 전달된다.
 */
public interface ISqlManager
{
    /**
     * 목록 조회
     * @param id - 문장 아이디
     * @param param - 파라미터
     * @return List
     */
    @SuppressWarnings("rawtypes")
    public List queryForList(String id, Object param);

    /**
     * 단건 조회
     * @param id - 문장 아이디
     * @param param - 파라미터
     * @return Object
     */
    public Object queryForObject(String id, Object param);

    /**
     * 조회 결과를 한 건씩 rowHandler 에 넘긴다.
     * @param id - 문장 아이디
     * @param param - 파라미터
     * @param rowHandler - IRowHandler
     */
    public void queryWithRowHandler(String id, Object param, IRowHandler rowHandler);

    /**
     * insert/update/delete 실행
     * @param id - 문장 아이디
     * @param param - 파라미터
     * @return int - 변경 건수
     */
    public int update(String id, Object param);

    /** 호출 스레드의 세션(트랜잭션)을 시작한다. */
    public void startSession();

    /** 호출 스레드의 세션을 commit 한다. */
    public void commit();

    /** 호출 스레드의 세션을 종료한다. commit 되지 않은 변경은 rollback 된다. */
    public void endSession();
}
