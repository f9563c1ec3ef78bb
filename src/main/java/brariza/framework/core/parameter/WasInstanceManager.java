/*
 * Reads Work Server Instance rows through the injected ISqlManager. setSqlManager must run before
 * getAllWasInstances, which passes no parameter to the select-all statement.
 */
package brariza.framework.core.parameter;

import java.util.List;

import brariza.framework.integration.db.ISqlManager;

/**
 * Work Server Instance 테이블을 ISqlManager 로 읽는 관리자
 */
public class WasInstanceManager implements IWasInstanceManager
{
    private static final String STMT_ID_SELECT_ALL = "parameter.wasinstance.SELECT_ALL";

    private ISqlManager sqlManager;

    public void setSqlManager(ISqlManager sqlManager)
    {
        this.sqlManager = sqlManager;
    }

    @SuppressWarnings("unchecked")
    public List<WasInstance> getAllWasInstances()
    {
        return sqlManager.queryForList(STMT_ID_SELECT_ALL, null);
    }
}
