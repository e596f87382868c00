package cn.valbetor.ant.task.doc;

/**
 * One .man file of a sub-module.
 */
public class AssistManModel {
    /**
     * Null until setFileName is called.
     */
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
