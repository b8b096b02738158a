package com.cynenix.adapp;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_back_left = 2130968577;

    public static int ic_collect = 2130968584;

    public static int ic_correct_badge = 2130968585;

    public static int ic_exam_car = 2130968586;

    public static int ic_exam_flow = 2130968587;

    public static int ic_exam_rule = 2130968588;

    public static int ic_next_question = 2130968589;

    public static int ic_prev_question = 2130968590;

    public static int ic_progress_menu = 2130968591;

    public static int ic_setting = 2130968592;

    public static int ic_skill_book = 2130968593;

    public static int ic_tab_light = 2130968594;

    public static int ic_tab_mine_normal = 2130968595;

    public static int ic_tab_road = 2130968596;

    public static int ic_tab_training = 2130968597;

    public static int ic_traffic_skill = 2130968598;

    public static int ic_train_category = 2130968599;

    public static int ic_un_collect = 2130968600;

    public static int ic_wrong_badge = 2130968601;

    public static int ic_wrong_book = 2130968602;

    public static int icon_app_logo = 2130968603;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131296257;

    public static int module_desc = 2131296329;

    private string() {}
  }

  public static final class style {
    public static int Theme_AnXin = 2131361802;

    public static int Theme_AnXin_App = 2131361803;

    public static int Theme_AnXin_Splash = 2131361804;

    private style() {}
  }
}
