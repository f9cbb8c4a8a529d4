// Stand-in of the platform's kd.bos.workflow.engine.msg.info.MessageInfo, written for this module: a message to users, sent through the message center.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

/**
 * Carries a message's title, content, recipient ids and routing fields as plain properties; each
 * setter stores its value as given, with no checks or defaults.
 */
public class MessageInfo {
    private String title;
    private String content;
    private List<Long> userIds;
    private String type;
    private String tag;
    private String operation;
    private String entityNumber;
    private String source;
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
