package brariza.framework.stub;

import brariza.framework.core.data.DataSet;
import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.IResultMessage;
import brariza.framework.core.service.IService;

/**
 * STAND-IN for the online system's business services (the host that runs the target
 * transactions), which this project does not hold. It is registered in the context under the
 * target TX ids of the sample conditions and answers from its input: a successful result whose
 * message id is "OK-{TR_CD}-{TR_PK}", the context's transaction code and the request's key.
 */
public class OnlineServiceStub implements IService
{
    public IDataSet execute(IDataSet requestDataSet, IOnlineContext onlineContext)
    {
        final String messageId = "OK-" + onlineContext.getField("TR_CD") + "-" + requestDataSet.getField("TR_PK");
        IDataSet response = new DataSet();
        response.setResultMessage(new IResultMessage()
        {
            public String getMessageId()
            {
                return messageId;
            }

            public int getStatus()
            {
                return 1;
            }
        });
        return response;
    }
}
