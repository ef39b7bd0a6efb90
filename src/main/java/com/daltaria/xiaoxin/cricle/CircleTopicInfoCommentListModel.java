/*
 * Serializable holder pairing one comment with a list of comments; both start non-null, the single
 * one blank and the list empty.
 */
package com.daltaria.xiaoxin.cricle;

import java.io.Serializable;
import java.util.ArrayList;

public class CircleTopicInfoCommentListModel implements Serializable{
    private static final long serialVersionUID = 2175486196619249930L;
    public CircleTopicInfoCommentModel data = new CircleTopicInfoCommentModel();
	public ArrayList<CircleTopicInfoCommentModel> arrayData = new ArrayList<CircleTopicInfoCommentModel>();

}
