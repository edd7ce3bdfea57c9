/*
 * Holds one customer's reward and recommended-amount totals plus the same two figures for Sub1 and
 * Sub2, all as strings.
 */
package com.ui.visual.home.bean;

import java.io.Serializable;

public class MyInviteFriendDetailBean implements Serializable {

    public String TotalRecommondedAmount;
    public String TotalReward;
    public String CustomerPersonInfoId;
    public String Sub1Reward;
    public String Sub1RecommondedAmount;
    public String Sub2RecommondedAmount;
    public String Sub2Reward;
}
