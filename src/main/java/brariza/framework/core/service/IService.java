package brariza.framework.core.service;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;

/**
 * 온라인 업무 서비스(대상 거래). ComponentRegistry 에 거래 아이디(TX ID)로 등록된다.
 */
public interface IService
{
    /**
     * 거래를 실행한다.
     * @param requestDataSet - 요청 데이터 셋
     * @param onlineContext - 온라인 컨텍스트
     * @return IDataSet - 응답 데이터 셋
     * @throws Exception
     */
    public IDataSet execute(IDataSet requestDataSet, IOnlineContext onlineContext) throws Exception;
}
