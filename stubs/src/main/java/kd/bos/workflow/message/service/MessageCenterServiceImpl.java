// Stand-in of the platform's kd.bos.workflow.message.service.MessageCenterServiceImpl, written for this module: keeps sent messages in t_msg_message.
package kd.bos.workflow.message.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;

/**
 * One row per recipient, all under the message's id.
 */
public class MessageCenterServiceImpl implements IMessageCenterService {

    @Override
    public Long sendMessage(MessageInfo info) {
        long id = DB.genLongId("t_msg_message");
        List<Object[]> rows = new ArrayList<>(info.getUserIds().size());
        for (Long userId : info.getUserIds()) {
            rows.add(new Object[] { id, userId, info.getTitle(), info.getContent(), info.getType(), info.getTag(),
                    info.getOperation(), info.getEntityNumber(), info.getSource(), info.getContentUrl() });
        }
        DB.executeBatch(DBRoute.of("wf"), "insert into t_msg_message (fid, fuserid, ftitle, fcontent, ftype, ftag, "
                + "foperation, fentitynumber, fsource, fcontenturl) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", rows);
        return id;
    }
}
