/*
 * Holds one record of tree-node data as plain fields, each with a getter and setter, and has no
 * validation, defaulting or logic. Every value is exactly what the last setter call or reflective
 * mapper stored. Unset strings read as null, and the two int fields read as 0.
 */
package com.melriza.tcpnim.bean;

import java.io.Serializable;
import java.util.List;

public class KnowledgeTabBean implements Serializable {

    private String node_tree_id;
    private String node_id;
    private String node_type;
    private String node_tree_pid;
    private String knowledge_id;
    private int floor;
    private int node_order;
    private String node_name;
    private String leaf_doc;
    /**
     * The element type is left open, so readers must cast each element. For Java serialization of
     * this bean to succeed, every element must itself be Serializable.
     */
    private List<?> docContents;

    public String getNode_tree_id() {
        return node_tree_id;
    }

    public void setNode_tree_id(String node_tree_id) {
        this.node_tree_id = node_tree_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getNode_type() {
        return node_type;
    }

    public void setNode_type(String node_type) {
        this.node_type = node_type;
    }

    public String getNode_tree_pid() {
        return node_tree_pid;
    }

    public void setNode_tree_pid(String node_tree_pid) {
        this.node_tree_pid = node_tree_pid;
    }

    public String getKnowledge_id() {
        return knowledge_id;
    }

    public void setKnowledge_id(String knowledge_id) {
        this.knowledge_id = knowledge_id;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getNode_order() {
        return node_order;
    }

    public void setNode_order(int node_order) {
        this.node_order = node_order;
    }

    public String getNode_name() {
        return node_name;
    }

    public void setNode_name(String node_name) {
        this.node_name = node_name;
    }

    public String getLeaf_doc() {
        return leaf_doc;
    }

    public void setLeaf_doc(String leaf_doc) {
        this.leaf_doc = leaf_doc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by every
     * holder of this bean.
     */
    public List<?> getDocContents() {
        return docContents;
    }

    public void setDocContents(List<?> docContents) {
        this.docContents = docContents;
    }
}
