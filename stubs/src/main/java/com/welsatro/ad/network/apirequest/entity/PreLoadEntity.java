/*
 * Stand-in for the welsatro ad SDK's ad description (its server's JSON, snake_case as sent): the plan and
 * material fields the reward screen reads.
 */
package com.welsatro.ad.network.apirequest.entity;

public class PreLoadEntity {
    public static class PlanInfo {
        public boolean isRw;
        public String ad_type;
        public SelfData self_data;

        public String getAd_type() {
            return ad_type;
        }

        public static class SelfData {
            public String plan_id;
            public MaterialContent material_content;
        }
    }

    public static class MaterialContent {
        public String logo;
        public String name;
        public String desc;
        public String cover_img;
        public String video_url;
        public AdInfoData view_info;

        public static class AdInfoData {
            public String botton_title;
            /** "download_app": target_link is an APK; otherwise it is a web page. */
            public String target_type;
            public String target_link;
        }
    }
}
