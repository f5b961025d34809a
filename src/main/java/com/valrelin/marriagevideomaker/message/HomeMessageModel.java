/*
 * Holds one top-level child of the "Message" node as CategoryActivity reads it. name is the child
 * key, and only one list is set: categoryMessage for the "Category" child and messageModels for
 * every other child, so the unused list stays null.
 */
package com.valrelin.marriagevideomaker.message;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeMessageModel implements Serializable {
    private ArrayList<MessageModel> messageModels;
    private String name;
    private ArrayList<CategoryMessage> categoryMessage;

    public ArrayList<MessageModel> getMessageModels() {
        return messageModels;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CategoryMessage> getCategoryMessage() {
        return categoryMessage;
    }

    public void setMessageModels(ArrayList<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryMessage(ArrayList<CategoryMessage> categoryMessage) {
        this.categoryMessage = categoryMessage;
    }

}
