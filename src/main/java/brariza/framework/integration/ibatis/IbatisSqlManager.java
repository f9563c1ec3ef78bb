/*
 * Implements ISqlManager on an iBatis SqlMapClient, with a ThreadLocal holding each thread's open
 * SqlMapSession. Queries and updates run on that session when the thread has one, and directly on
 * the client otherwise. Checked SQLExceptions are rethrown as IllegalStateException carrying the
 * statement id. Threads call startSession, then commit, then endSession.
 */
package brariza.framework.integration.ibatis;

import java.sql.SQLException;
import java.util.List;

import brariza.framework.integration.db.ISqlManager;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibatis.sqlmap.client.SqlMapSession;

/**
 * iBatis SqlMapClient 기반 ISqlManager.
 * 세션은 호출 스레드별로 따로 열리므로, 세션 밖의 조회(예: rowHandler 로 읽는 중)와 섞이지 않는다.
 */
public class IbatisSqlManager implements ISqlManager
{
    private SqlMapClient sqlMapClient;
    private final ThreadLocal<SqlMapSession> session = new ThreadLocal<SqlMapSession>();

    public void setSqlMapClient(SqlMapClient sqlMapClient)
    {
        this.sqlMapClient = sqlMapClient;
    }

    @SuppressWarnings("rawtypes")
    public List queryForList(String id, Object param)
    {
        try
        {
            return executor().queryForList(id, param);
        }
        catch (SQLException e)
        {
            throw error(id, e);
        }
    }

    public Object queryForObject(String id, Object param)
    {
        try
        {
            return executor().queryForObject(id, param);
        }
        catch (SQLException e)
        {
            throw error(id, e);
        }
    }

    public void queryWithRowHandler(String id, Object param, IRowHandler rowHandler)
    {
        try
        {
            // A method reference adapts IRowHandler to the iBatis row callback. Each row object is
            // passed through as is.
            executor().queryWithRowHandler(id, param, rowHandler::handleRow);
        }
        catch (SQLException e)
        {
            throw error(id, e);
        }
    }

    public int update(String id, Object param)
    {
        try
        {
            return executor().update(id, param);
        }
        catch (SQLException e)
        {
            throw error(id, e);
        }
    }

    public void startSession()
    {
        SqlMapSession newSession = sqlMapClient.openSession();
        try
        {
            newSession.startTransaction();
        }
        catch (SQLException e)
        {
            // The failed session is closed and never stored, so the thread stays without a
            // session.
            newSession.close();
            throw error("startSession", e);
        }
        session.set(newSession);
    }

    public void commit()
    {
        try
        {
            // Without a started session, current() throws instead of committing.
            current().commitTransaction();
        }
        catch (SQLException e)
        {
            throw error("commit", e);
        }
    }

    public void endSession()
    {
        SqlMapSession current = session.get();
        if (current == null)
        {
            // With no session this does nothing, so it can be called unconditionally.
            return;
        }
        // The ThreadLocal is cleared before the transaction ends. If endTransaction throws, the
        // thread still falls back to the client, and finally closes the session.
        session.remove();
        try
        {
            current.endTransaction();
        }
        catch (SQLException e)
        {
            throw error("endSession", e);
        }
        finally
        {
            current.close();
        }
    }

    /** 이 스레드의 세션, 없으면 호출마다 자동 commit 하는 SqlMapClient */
    private SqlMapExecutor executor()
    {
        SqlMapSession current = session.get();
        // Both types are a SqlMapExecutor, so the query methods do not branch.
        return current != null ? current : sqlMapClient;
    }

    private SqlMapSession current()
    {
        SqlMapSession current = session.get();
        if (current == null)
        {
            throw new IllegalStateException("No session is started on this thread.");
        }
        return current;
    }

    private static RuntimeException error(String id, SQLException e)
    {
        // e.g. "SQL failed [commit] : " plus the driver message, with the SQLException kept as the
        // cause.
        return new IllegalStateException("SQL failed [" + id + "] : " + e.getMessage(), e);
    }
}
