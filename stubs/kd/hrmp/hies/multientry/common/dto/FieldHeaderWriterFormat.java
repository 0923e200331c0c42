// Stand-in for the host platform: how a header cell is written, with its comment.
package kd.hrmp.hies.multientry.common.dto;

public class FieldHeaderWriterFormat {
    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
