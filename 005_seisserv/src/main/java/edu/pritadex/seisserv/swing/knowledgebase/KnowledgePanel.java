package edu.pritadex.seisserv.swing.knowledgebase;

/**
 * A tab of JKnowledgebaseEditor. The panel writes its edits straight into the container it was
 * given; the editor decides whether that container is committed or thrown away.
 */
public interface KnowledgePanel {

    /**
     * Called with every fresh working copy, so the panel must show and edit this one only.
     */
    void setModel(KnowledgeContainer model);

    void setEditingEnabled(boolean editingEnabled);
}
