/*
 * Stand-in for the welsatro ad SDK's loaded reward ad: one plan and its own material.
 */
package com.welsatro.ad.network.apirequest.entity;

public class RewardLevelEntity {
    public PreLoadEntity.PlanInfo planInfo;
    public PreLoadEntity.PlanInfo.SelfData selfData;
}
