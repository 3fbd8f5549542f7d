package com.galvefen;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;

    public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;

    public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
  }

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f060031;

    public static int iconBackground = 0x7f060072;

    public static int splashscreen_background = 0x7f0603bc;
  }

  public static final class drawable {
    private drawable() {}

    public static int android_app_src_main_assets_energyfield_animations_fire1 = 0x7f080077;

    public static int android_app_src_main_assets_energyfield_animations_fire10 = 0x7f080078;

    public static int android_app_src_main_assets_energyfield_animations_fire11 = 0x7f080079;

    public static int android_app_src_main_assets_energyfield_animations_fire12 = 0x7f08007a;

    public static int android_app_src_main_assets_energyfield_animations_fire13 = 0x7f08007b;

    public static int android_app_src_main_assets_energyfield_animations_fire14 = 0x7f08007c;

    public static int android_app_src_main_assets_energyfield_animations_fire15 = 0x7f08007d;

    public static int android_app_src_main_assets_energyfield_animations_fire16 = 0x7f08007e;

    public static int android_app_src_main_assets_energyfield_animations_fire17 = 0x7f08007f;

    public static int android_app_src_main_assets_energyfield_animations_fire18 = 0x7f080080;

    public static int android_app_src_main_assets_energyfield_animations_fire19 = 0x7f080081;

    public static int android_app_src_main_assets_energyfield_animations_fire2 = 0x7f080082;

    public static int android_app_src_main_assets_energyfield_animations_fire20 = 0x7f080083;

    public static int android_app_src_main_assets_energyfield_animations_fire21 = 0x7f080084;

    public static int android_app_src_main_assets_energyfield_animations_fire22 = 0x7f080085;

    public static int android_app_src_main_assets_energyfield_animations_fire23 = 0x7f080086;

    public static int android_app_src_main_assets_energyfield_animations_fire24 = 0x7f080087;

    public static int android_app_src_main_assets_energyfield_animations_fire25 = 0x7f080088;

    public static int android_app_src_main_assets_energyfield_animations_fire26 = 0x7f080089;

    public static int android_app_src_main_assets_energyfield_animations_fire27 = 0x7f08008a;

    public static int android_app_src_main_assets_energyfield_animations_fire28 = 0x7f08008b;

    public static int android_app_src_main_assets_energyfield_animations_fire29 = 0x7f08008c;

    public static int android_app_src_main_assets_energyfield_animations_fire3 = 0x7f08008d;

    public static int android_app_src_main_assets_energyfield_animations_fire30 = 0x7f08008e;

    public static int android_app_src_main_assets_energyfield_animations_fire31 = 0x7f08008f;

    public static int android_app_src_main_assets_energyfield_animations_fire32 = 0x7f080090;

    public static int android_app_src_main_assets_energyfield_animations_fire33 = 0x7f080091;

    public static int android_app_src_main_assets_energyfield_animations_fire34 = 0x7f080092;

    public static int android_app_src_main_assets_energyfield_animations_fire35 = 0x7f080093;

    public static int android_app_src_main_assets_energyfield_animations_fire36 = 0x7f080094;

    public static int android_app_src_main_assets_energyfield_animations_fire37 = 0x7f080095;

    public static int android_app_src_main_assets_energyfield_animations_fire38 = 0x7f080096;

    public static int android_app_src_main_assets_energyfield_animations_fire39 = 0x7f080097;

    public static int android_app_src_main_assets_energyfield_animations_fire4 = 0x7f080098;

    public static int android_app_src_main_assets_energyfield_animations_fire40 = 0x7f080099;

    public static int android_app_src_main_assets_energyfield_animations_fire41 = 0x7f08009a;

    public static int android_app_src_main_assets_energyfield_animations_fire42 = 0x7f08009b;

    public static int android_app_src_main_assets_energyfield_animations_fire43 = 0x7f08009c;

    public static int android_app_src_main_assets_energyfield_animations_fire44 = 0x7f08009d;

    public static int android_app_src_main_assets_energyfield_animations_fire45 = 0x7f08009e;

    public static int android_app_src_main_assets_energyfield_animations_fire46 = 0x7f08009f;

    public static int android_app_src_main_assets_energyfield_animations_fire47 = 0x7f0800a0;

    public static int android_app_src_main_assets_energyfield_animations_fire48 = 0x7f0800a1;

    public static int android_app_src_main_assets_energyfield_animations_fire49 = 0x7f0800a2;

    public static int android_app_src_main_assets_energyfield_animations_fire5 = 0x7f0800a3;

    public static int android_app_src_main_assets_energyfield_animations_fire50 = 0x7f0800a4;

    public static int android_app_src_main_assets_energyfield_animations_fire51 = 0x7f0800a5;

    public static int android_app_src_main_assets_energyfield_animations_fire52 = 0x7f0800a6;

    public static int android_app_src_main_assets_energyfield_animations_fire53 = 0x7f0800a7;

    public static int android_app_src_main_assets_energyfield_animations_fire54 = 0x7f0800a8;

    public static int android_app_src_main_assets_energyfield_animations_fire55 = 0x7f0800a9;

    public static int android_app_src_main_assets_energyfield_animations_fire56 = 0x7f0800aa;

    public static int android_app_src_main_assets_energyfield_animations_fire57 = 0x7f0800ab;

    public static int android_app_src_main_assets_energyfield_animations_fire58 = 0x7f0800ac;

    public static int android_app_src_main_assets_energyfield_animations_fire59 = 0x7f0800ad;

    public static int android_app_src_main_assets_energyfield_animations_fire6 = 0x7f0800ae;

    public static int android_app_src_main_assets_energyfield_animations_fire60 = 0x7f0800af;

    public static int android_app_src_main_assets_energyfield_animations_fire61 = 0x7f0800b0;

    public static int android_app_src_main_assets_energyfield_animations_fire62 = 0x7f0800b1;

    public static int android_app_src_main_assets_energyfield_animations_fire63 = 0x7f0800b2;

    public static int android_app_src_main_assets_energyfield_animations_fire64 = 0x7f0800b3;

    public static int android_app_src_main_assets_energyfield_animations_fire65 = 0x7f0800b4;

    public static int android_app_src_main_assets_energyfield_animations_fire66 = 0x7f0800b5;

    public static int android_app_src_main_assets_energyfield_animations_fire67 = 0x7f0800b6;

    public static int android_app_src_main_assets_energyfield_animations_fire68 = 0x7f0800b7;

    public static int android_app_src_main_assets_energyfield_animations_fire69 = 0x7f0800b8;

    public static int android_app_src_main_assets_energyfield_animations_fire7 = 0x7f0800b9;

    public static int android_app_src_main_assets_energyfield_animations_fire70 = 0x7f0800ba;

    public static int android_app_src_main_assets_energyfield_animations_fire71 = 0x7f0800bb;

    public static int android_app_src_main_assets_energyfield_animations_fire72 = 0x7f0800bc;

    public static int android_app_src_main_assets_energyfield_animations_fire73 = 0x7f0800bd;

    public static int android_app_src_main_assets_energyfield_animations_fire74 = 0x7f0800be;

    public static int android_app_src_main_assets_energyfield_animations_fire75 = 0x7f0800bf;

    public static int android_app_src_main_assets_energyfield_animations_fire76 = 0x7f0800c0;

    public static int android_app_src_main_assets_energyfield_animations_fire77 = 0x7f0800c1;

    public static int android_app_src_main_assets_energyfield_animations_fire78 = 0x7f0800c2;

    public static int android_app_src_main_assets_energyfield_animations_fire79 = 0x7f0800c3;

    public static int android_app_src_main_assets_energyfield_animations_fire8 = 0x7f0800c4;

    public static int android_app_src_main_assets_energyfield_animations_fire80 = 0x7f0800c5;

    public static int android_app_src_main_assets_energyfield_animations_fire81 = 0x7f0800c6;

    public static int android_app_src_main_assets_energyfield_animations_fire82 = 0x7f0800c7;

    public static int android_app_src_main_assets_energyfield_animations_fire83 = 0x7f0800c8;

    public static int android_app_src_main_assets_energyfield_animations_fire84 = 0x7f0800c9;

    public static int android_app_src_main_assets_energyfield_animations_fire85 = 0x7f0800ca;

    public static int android_app_src_main_assets_energyfield_animations_fire86 = 0x7f0800cb;

    public static int android_app_src_main_assets_energyfield_animations_fire87 = 0x7f0800cc;

    public static int android_app_src_main_assets_energyfield_animations_fire88 = 0x7f0800cd;

    public static int android_app_src_main_assets_energyfield_animations_fire89 = 0x7f0800ce;

    public static int android_app_src_main_assets_energyfield_animations_fire9 = 0x7f0800cf;

    public static int android_app_src_main_assets_energyfield_animations_fire90 = 0x7f0800d0;

    public static int android_app_src_main_assets_energyfield_animations_fire91 = 0x7f0800d1;

    public static int android_app_src_main_assets_energyfield_animations_fire92 = 0x7f0800d2;

    public static int android_app_src_main_assets_energyfield_animations_fire93 = 0x7f0800d3;

    public static int android_app_src_main_assets_energyfield_animations_fire94 = 0x7f0800d4;

    public static int android_app_src_main_assets_energyfield_animations_fire95 = 0x7f0800d5;

    public static int android_app_src_main_assets_energyfield_animations_fire96 = 0x7f0800d6;

    public static int android_app_src_main_assets_energyfield_animations_fire97 = 0x7f0800d7;

    public static int android_app_src_main_assets_energyfield_animations_shimmer1 = 0x7f0800d8;

    public static int android_app_src_main_assets_energyfield_animations_shimmer10 = 0x7f0800d9;

    public static int android_app_src_main_assets_energyfield_animations_shimmer11 = 0x7f0800da;

    public static int android_app_src_main_assets_energyfield_animations_shimmer12 = 0x7f0800db;

    public static int android_app_src_main_assets_energyfield_animations_shimmer13 = 0x7f0800dc;

    public static int android_app_src_main_assets_energyfield_animations_shimmer14 = 0x7f0800dd;

    public static int android_app_src_main_assets_energyfield_animations_shimmer15 = 0x7f0800de;

    public static int android_app_src_main_assets_energyfield_animations_shimmer16 = 0x7f0800df;

    public static int android_app_src_main_assets_energyfield_animations_shimmer17 = 0x7f0800e0;

    public static int android_app_src_main_assets_energyfield_animations_shimmer18 = 0x7f0800e1;

    public static int android_app_src_main_assets_energyfield_animations_shimmer19 = 0x7f0800e2;

    public static int android_app_src_main_assets_energyfield_animations_shimmer2 = 0x7f0800e3;

    public static int android_app_src_main_assets_energyfield_animations_shimmer20 = 0x7f0800e4;

    public static int android_app_src_main_assets_energyfield_animations_shimmer21 = 0x7f0800e5;

    public static int android_app_src_main_assets_energyfield_animations_shimmer22 = 0x7f0800e6;

    public static int android_app_src_main_assets_energyfield_animations_shimmer23 = 0x7f0800e7;

    public static int android_app_src_main_assets_energyfield_animations_shimmer24 = 0x7f0800e8;

    public static int android_app_src_main_assets_energyfield_animations_shimmer25 = 0x7f0800e9;

    public static int android_app_src_main_assets_energyfield_animations_shimmer26 = 0x7f0800ea;

    public static int android_app_src_main_assets_energyfield_animations_shimmer27 = 0x7f0800eb;

    public static int android_app_src_main_assets_energyfield_animations_shimmer28 = 0x7f0800ec;

    public static int android_app_src_main_assets_energyfield_animations_shimmer29 = 0x7f0800ed;

    public static int android_app_src_main_assets_energyfield_animations_shimmer3 = 0x7f0800ee;

    public static int android_app_src_main_assets_energyfield_animations_shimmer30 = 0x7f0800ef;

    public static int android_app_src_main_assets_energyfield_animations_shimmer31 = 0x7f0800f0;

    public static int android_app_src_main_assets_energyfield_animations_shimmer32 = 0x7f0800f1;

    public static int android_app_src_main_assets_energyfield_animations_shimmer33 = 0x7f0800f2;

    public static int android_app_src_main_assets_energyfield_animations_shimmer34 = 0x7f0800f3;

    public static int android_app_src_main_assets_energyfield_animations_shimmer35 = 0x7f0800f4;

    public static int android_app_src_main_assets_energyfield_animations_shimmer36 = 0x7f0800f5;

    public static int android_app_src_main_assets_energyfield_animations_shimmer37 = 0x7f0800f6;

    public static int android_app_src_main_assets_energyfield_animations_shimmer38 = 0x7f0800f7;

    public static int android_app_src_main_assets_energyfield_animations_shimmer39 = 0x7f0800f8;

    public static int android_app_src_main_assets_energyfield_animations_shimmer4 = 0x7f0800f9;

    public static int android_app_src_main_assets_energyfield_animations_shimmer40 = 0x7f0800fa;

    public static int android_app_src_main_assets_energyfield_animations_shimmer41 = 0x7f0800fb;

    public static int android_app_src_main_assets_energyfield_animations_shimmer42 = 0x7f0800fc;

    public static int android_app_src_main_assets_energyfield_animations_shimmer43 = 0x7f0800fd;

    public static int android_app_src_main_assets_energyfield_animations_shimmer44 = 0x7f0800fe;

    public static int android_app_src_main_assets_energyfield_animations_shimmer45 = 0x7f0800ff;

    public static int android_app_src_main_assets_energyfield_animations_shimmer46 = 0x7f080100;

    public static int android_app_src_main_assets_energyfield_animations_shimmer47 = 0x7f080101;

    public static int android_app_src_main_assets_energyfield_animations_shimmer48 = 0x7f080102;

    public static int android_app_src_main_assets_energyfield_animations_shimmer49 = 0x7f080103;

    public static int android_app_src_main_assets_energyfield_animations_shimmer5 = 0x7f080104;

    public static int android_app_src_main_assets_energyfield_animations_shimmer50 = 0x7f080105;

    public static int android_app_src_main_assets_energyfield_animations_shimmer51 = 0x7f080106;

    public static int android_app_src_main_assets_energyfield_animations_shimmer52 = 0x7f080107;

    public static int android_app_src_main_assets_energyfield_animations_shimmer53 = 0x7f080108;

    public static int android_app_src_main_assets_energyfield_animations_shimmer54 = 0x7f080109;

    public static int android_app_src_main_assets_energyfield_animations_shimmer55 = 0x7f08010a;

    public static int android_app_src_main_assets_energyfield_animations_shimmer56 = 0x7f08010b;

    public static int android_app_src_main_assets_energyfield_animations_shimmer57 = 0x7f08010c;

    public static int android_app_src_main_assets_energyfield_animations_shimmer58 = 0x7f08010d;

    public static int android_app_src_main_assets_energyfield_animations_shimmer59 = 0x7f08010e;

    public static int android_app_src_main_assets_energyfield_animations_shimmer6 = 0x7f08010f;

    public static int android_app_src_main_assets_energyfield_animations_shimmer60 = 0x7f080110;

    public static int android_app_src_main_assets_energyfield_animations_shimmer61 = 0x7f080111;

    public static int android_app_src_main_assets_energyfield_animations_shimmer62 = 0x7f080112;

    public static int android_app_src_main_assets_energyfield_animations_shimmer63 = 0x7f080113;

    public static int android_app_src_main_assets_energyfield_animations_shimmer64 = 0x7f080114;

    public static int android_app_src_main_assets_energyfield_animations_shimmer65 = 0x7f080115;

    public static int android_app_src_main_assets_energyfield_animations_shimmer66 = 0x7f080116;

    public static int android_app_src_main_assets_energyfield_animations_shimmer67 = 0x7f080117;

    public static int android_app_src_main_assets_energyfield_animations_shimmer68 = 0x7f080118;

    public static int android_app_src_main_assets_energyfield_animations_shimmer7 = 0x7f080119;

    public static int android_app_src_main_assets_energyfield_animations_shimmer8 = 0x7f08011a;

    public static int android_app_src_main_assets_energyfield_animations_shimmer9 = 0x7f08011b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves1 = 0x7f08011c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves10 = 0x7f08011d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves100 = 0x7f08011e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves101 = 0x7f08011f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves102 = 0x7f080120;

    public static int android_app_src_main_assets_energyfield_animations_topowaves103 = 0x7f080121;

    public static int android_app_src_main_assets_energyfield_animations_topowaves104 = 0x7f080122;

    public static int android_app_src_main_assets_energyfield_animations_topowaves105 = 0x7f080123;

    public static int android_app_src_main_assets_energyfield_animations_topowaves106 = 0x7f080124;

    public static int android_app_src_main_assets_energyfield_animations_topowaves107 = 0x7f080125;

    public static int android_app_src_main_assets_energyfield_animations_topowaves108 = 0x7f080126;

    public static int android_app_src_main_assets_energyfield_animations_topowaves109 = 0x7f080127;

    public static int android_app_src_main_assets_energyfield_animations_topowaves11 = 0x7f080128;

    public static int android_app_src_main_assets_energyfield_animations_topowaves110 = 0x7f080129;

    public static int android_app_src_main_assets_energyfield_animations_topowaves111 = 0x7f08012a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves112 = 0x7f08012b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves113 = 0x7f08012c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves114 = 0x7f08012d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves115 = 0x7f08012e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves116 = 0x7f08012f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves117 = 0x7f080130;

    public static int android_app_src_main_assets_energyfield_animations_topowaves118 = 0x7f080131;

    public static int android_app_src_main_assets_energyfield_animations_topowaves119 = 0x7f080132;

    public static int android_app_src_main_assets_energyfield_animations_topowaves12 = 0x7f080133;

    public static int android_app_src_main_assets_energyfield_animations_topowaves120 = 0x7f080134;

    public static int android_app_src_main_assets_energyfield_animations_topowaves121 = 0x7f080135;

    public static int android_app_src_main_assets_energyfield_animations_topowaves122 = 0x7f080136;

    public static int android_app_src_main_assets_energyfield_animations_topowaves123 = 0x7f080137;

    public static int android_app_src_main_assets_energyfield_animations_topowaves124 = 0x7f080138;

    public static int android_app_src_main_assets_energyfield_animations_topowaves125 = 0x7f080139;

    public static int android_app_src_main_assets_energyfield_animations_topowaves126 = 0x7f08013a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves13 = 0x7f08013b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves14 = 0x7f08013c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves15 = 0x7f08013d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves16 = 0x7f08013e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves17 = 0x7f08013f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves18 = 0x7f080140;

    public static int android_app_src_main_assets_energyfield_animations_topowaves19 = 0x7f080141;

    public static int android_app_src_main_assets_energyfield_animations_topowaves2 = 0x7f080142;

    public static int android_app_src_main_assets_energyfield_animations_topowaves20 = 0x7f080143;

    public static int android_app_src_main_assets_energyfield_animations_topowaves21 = 0x7f080144;

    public static int android_app_src_main_assets_energyfield_animations_topowaves22 = 0x7f080145;

    public static int android_app_src_main_assets_energyfield_animations_topowaves23 = 0x7f080146;

    public static int android_app_src_main_assets_energyfield_animations_topowaves24 = 0x7f080147;

    public static int android_app_src_main_assets_energyfield_animations_topowaves25 = 0x7f080148;

    public static int android_app_src_main_assets_energyfield_animations_topowaves26 = 0x7f080149;

    public static int android_app_src_main_assets_energyfield_animations_topowaves27 = 0x7f08014a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves28 = 0x7f08014b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves29 = 0x7f08014c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves3 = 0x7f08014d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves30 = 0x7f08014e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves31 = 0x7f08014f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves32 = 0x7f080150;

    public static int android_app_src_main_assets_energyfield_animations_topowaves33 = 0x7f080151;

    public static int android_app_src_main_assets_energyfield_animations_topowaves34 = 0x7f080152;

    public static int android_app_src_main_assets_energyfield_animations_topowaves35 = 0x7f080153;

    public static int android_app_src_main_assets_energyfield_animations_topowaves36 = 0x7f080154;

    public static int android_app_src_main_assets_energyfield_animations_topowaves37 = 0x7f080155;

    public static int android_app_src_main_assets_energyfield_animations_topowaves38 = 0x7f080156;

    public static int android_app_src_main_assets_energyfield_animations_topowaves39 = 0x7f080157;

    public static int android_app_src_main_assets_energyfield_animations_topowaves4 = 0x7f080158;

    public static int android_app_src_main_assets_energyfield_animations_topowaves40 = 0x7f080159;

    public static int android_app_src_main_assets_energyfield_animations_topowaves41 = 0x7f08015a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves42 = 0x7f08015b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves43 = 0x7f08015c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves44 = 0x7f08015d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves45 = 0x7f08015e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves46 = 0x7f08015f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves47 = 0x7f080160;

    public static int android_app_src_main_assets_energyfield_animations_topowaves48 = 0x7f080161;

    public static int android_app_src_main_assets_energyfield_animations_topowaves49 = 0x7f080162;

    public static int android_app_src_main_assets_energyfield_animations_topowaves5 = 0x7f080163;

    public static int android_app_src_main_assets_energyfield_animations_topowaves50 = 0x7f080164;

    public static int android_app_src_main_assets_energyfield_animations_topowaves51 = 0x7f080165;

    public static int android_app_src_main_assets_energyfield_animations_topowaves52 = 0x7f080166;

    public static int android_app_src_main_assets_energyfield_animations_topowaves53 = 0x7f080167;

    public static int android_app_src_main_assets_energyfield_animations_topowaves54 = 0x7f080168;

    public static int android_app_src_main_assets_energyfield_animations_topowaves55 = 0x7f080169;

    public static int android_app_src_main_assets_energyfield_animations_topowaves56 = 0x7f08016a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves57 = 0x7f08016b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves58 = 0x7f08016c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves59 = 0x7f08016d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves6 = 0x7f08016e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves60 = 0x7f08016f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves61 = 0x7f080170;

    public static int android_app_src_main_assets_energyfield_animations_topowaves62 = 0x7f080171;

    public static int android_app_src_main_assets_energyfield_animations_topowaves63 = 0x7f080172;

    public static int android_app_src_main_assets_energyfield_animations_topowaves64 = 0x7f080173;

    public static int android_app_src_main_assets_energyfield_animations_topowaves65 = 0x7f080174;

    public static int android_app_src_main_assets_energyfield_animations_topowaves66 = 0x7f080175;

    public static int android_app_src_main_assets_energyfield_animations_topowaves67 = 0x7f080176;

    public static int android_app_src_main_assets_energyfield_animations_topowaves68 = 0x7f080177;

    public static int android_app_src_main_assets_energyfield_animations_topowaves69 = 0x7f080178;

    public static int android_app_src_main_assets_energyfield_animations_topowaves7 = 0x7f080179;

    public static int android_app_src_main_assets_energyfield_animations_topowaves70 = 0x7f08017a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves71 = 0x7f08017b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves72 = 0x7f08017c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves73 = 0x7f08017d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves74 = 0x7f08017e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves75 = 0x7f08017f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves76 = 0x7f080180;

    public static int android_app_src_main_assets_energyfield_animations_topowaves77 = 0x7f080181;

    public static int android_app_src_main_assets_energyfield_animations_topowaves78 = 0x7f080182;

    public static int android_app_src_main_assets_energyfield_animations_topowaves79 = 0x7f080183;

    public static int android_app_src_main_assets_energyfield_animations_topowaves8 = 0x7f080184;

    public static int android_app_src_main_assets_energyfield_animations_topowaves80 = 0x7f080185;

    public static int android_app_src_main_assets_energyfield_animations_topowaves81 = 0x7f080186;

    public static int android_app_src_main_assets_energyfield_animations_topowaves82 = 0x7f080187;

    public static int android_app_src_main_assets_energyfield_animations_topowaves83 = 0x7f080188;

    public static int android_app_src_main_assets_energyfield_animations_topowaves84 = 0x7f080189;

    public static int android_app_src_main_assets_energyfield_animations_topowaves85 = 0x7f08018a;

    public static int android_app_src_main_assets_energyfield_animations_topowaves86 = 0x7f08018b;

    public static int android_app_src_main_assets_energyfield_animations_topowaves87 = 0x7f08018c;

    public static int android_app_src_main_assets_energyfield_animations_topowaves88 = 0x7f08018d;

    public static int android_app_src_main_assets_energyfield_animations_topowaves89 = 0x7f08018e;

    public static int android_app_src_main_assets_energyfield_animations_topowaves9 = 0x7f08018f;

    public static int android_app_src_main_assets_energyfield_animations_topowaves90 = 0x7f080190;

    public static int android_app_src_main_assets_energyfield_animations_topowaves91 = 0x7f080191;

    public static int android_app_src_main_assets_energyfield_animations_topowaves92 = 0x7f080192;

    public static int android_app_src_main_assets_energyfield_animations_topowaves93 = 0x7f080193;

    public static int android_app_src_main_assets_energyfield_animations_topowaves94 = 0x7f080194;

    public static int android_app_src_main_assets_energyfield_animations_topowaves95 = 0x7f080195;

    public static int android_app_src_main_assets_energyfield_animations_topowaves96 = 0x7f080196;

    public static int android_app_src_main_assets_energyfield_animations_topowaves97 = 0x7f080197;

    public static int android_app_src_main_assets_energyfield_animations_topowaves98 = 0x7f080198;

    public static int android_app_src_main_assets_energyfield_animations_topowaves99 = 0x7f080199;

    public static int android_app_src_main_assets_gifs_copper_copper10 = 0x7f08019a;

    public static int android_app_src_main_assets_gifs_copper_copper11 = 0x7f08019b;

    public static int android_app_src_main_assets_gifs_copper_copper12 = 0x7f08019c;

    public static int android_app_src_main_assets_gifs_copper_copper13 = 0x7f08019d;

    public static int android_app_src_main_assets_gifs_copper_copper14 = 0x7f08019e;

    public static int android_app_src_main_assets_gifs_copper_copper15 = 0x7f08019f;

    public static int android_app_src_main_assets_gifs_copper_copper16 = 0x7f0801a0;

    public static int android_app_src_main_assets_gifs_copper_copper17 = 0x7f0801a1;

    public static int android_app_src_main_assets_gifs_copper_copper18 = 0x7f0801a2;

    public static int android_app_src_main_assets_gifs_copper_copper19 = 0x7f0801a3;

    public static int android_app_src_main_assets_gifs_copper_copper20 = 0x7f0801a4;

    public static int android_app_src_main_assets_gifs_copper_copper21 = 0x7f0801a5;

    public static int android_app_src_main_assets_gifs_copper_copper22 = 0x7f0801a6;

    public static int android_app_src_main_assets_gifs_copper_copper23 = 0x7f0801a7;

    public static int android_app_src_main_assets_gifs_copper_copper24 = 0x7f0801a8;

    public static int android_app_src_main_assets_gifs_copper_copper25 = 0x7f0801a9;

    public static int android_app_src_main_assets_gifs_copper_copper26 = 0x7f0801aa;

    public static int android_app_src_main_assets_gifs_copper_copper27 = 0x7f0801ab;

    public static int android_app_src_main_assets_gifs_copper_copper28 = 0x7f0801ac;

    public static int android_app_src_main_assets_gifs_copper_copper29 = 0x7f0801ad;

    public static int android_app_src_main_assets_gifs_copper_copper30 = 0x7f0801ae;

    public static int android_app_src_main_assets_gifs_copper_copper31 = 0x7f0801af;

    public static int android_app_src_main_assets_gifs_copper_copper32 = 0x7f0801b0;

    public static int android_app_src_main_assets_gifs_copper_copper33 = 0x7f0801b1;

    public static int android_app_src_main_assets_gifs_copper_copper34 = 0x7f0801b2;

    public static int android_app_src_main_assets_gifs_copper_copper35 = 0x7f0801b3;

    public static int android_app_src_main_assets_gifs_copper_copper36 = 0x7f0801b4;

    public static int android_app_src_main_assets_gifs_copper_copper37 = 0x7f0801b5;

    public static int android_app_src_main_assets_gifs_copper_copper38 = 0x7f0801b6;

    public static int android_app_src_main_assets_gifs_copper_copper39 = 0x7f0801b7;

    public static int android_app_src_main_assets_gifs_copper_copper40 = 0x7f0801b8;

    public static int android_app_src_main_assets_gifs_copper_copper41 = 0x7f0801b9;

    public static int android_app_src_main_assets_gifs_copper_copper42 = 0x7f0801ba;

    public static int android_app_src_main_assets_gifs_copper_copper43 = 0x7f0801bb;

    public static int android_app_src_main_assets_gifs_copper_copper44 = 0x7f0801bc;

    public static int android_app_src_main_assets_gifs_copper_copper45 = 0x7f0801bd;

    public static int android_app_src_main_assets_gifs_copper_copper46 = 0x7f0801be;

    public static int android_app_src_main_assets_gifs_copper_copper47 = 0x7f0801bf;

    public static int android_app_src_main_assets_gifs_copper_copper48 = 0x7f0801c0;

    public static int android_app_src_main_assets_gifs_copper_copper49 = 0x7f0801c1;

    public static int android_app_src_main_assets_gifs_copper_copper50 = 0x7f0801c2;

    public static int android_app_src_main_assets_gifs_copper_copper6 = 0x7f0801c3;

    public static int android_app_src_main_assets_gifs_copper_copper7 = 0x7f0801c4;

    public static int android_app_src_main_assets_gifs_copper_copper8 = 0x7f0801c5;

    public static int android_app_src_main_assets_gifs_copper_copper9 = 0x7f0801c6;

    public static int android_app_src_main_assets_gifs_energy_energy10 = 0x7f0801c7;

    public static int android_app_src_main_assets_gifs_energy_energy11 = 0x7f0801c8;

    public static int android_app_src_main_assets_gifs_energy_energy12 = 0x7f0801c9;

    public static int android_app_src_main_assets_gifs_energy_energy13 = 0x7f0801ca;

    public static int android_app_src_main_assets_gifs_energy_energy14 = 0x7f0801cb;

    public static int android_app_src_main_assets_gifs_energy_energy15 = 0x7f0801cc;

    public static int android_app_src_main_assets_gifs_energy_energy16 = 0x7f0801cd;

    public static int android_app_src_main_assets_gifs_energy_energy17 = 0x7f0801ce;

    public static int android_app_src_main_assets_gifs_energy_energy18 = 0x7f0801cf;

    public static int android_app_src_main_assets_gifs_energy_energy19 = 0x7f0801d0;

    public static int android_app_src_main_assets_gifs_energy_energy20 = 0x7f0801d1;

    public static int android_app_src_main_assets_gifs_energy_energy21 = 0x7f0801d2;

    public static int android_app_src_main_assets_gifs_energy_energy22 = 0x7f0801d3;

    public static int android_app_src_main_assets_gifs_energy_energy23 = 0x7f0801d4;

    public static int android_app_src_main_assets_gifs_energy_energy24 = 0x7f0801d5;

    public static int android_app_src_main_assets_gifs_energy_energy25 = 0x7f0801d6;

    public static int android_app_src_main_assets_gifs_energy_energy26 = 0x7f0801d7;

    public static int android_app_src_main_assets_gifs_energy_energy27 = 0x7f0801d8;

    public static int android_app_src_main_assets_gifs_energy_energy28 = 0x7f0801d9;

    public static int android_app_src_main_assets_gifs_energy_energy29 = 0x7f0801da;

    public static int android_app_src_main_assets_gifs_energy_energy30 = 0x7f0801db;

    public static int android_app_src_main_assets_gifs_energy_energy31 = 0x7f0801dc;

    public static int android_app_src_main_assets_gifs_energy_energy32 = 0x7f0801dd;

    public static int android_app_src_main_assets_gifs_energy_energy33 = 0x7f0801de;

    public static int android_app_src_main_assets_gifs_energy_energy34 = 0x7f0801df;

    public static int android_app_src_main_assets_gifs_energy_energy35 = 0x7f0801e0;

    public static int android_app_src_main_assets_gifs_energy_energy36 = 0x7f0801e1;

    public static int android_app_src_main_assets_gifs_energy_energy37 = 0x7f0801e2;

    public static int android_app_src_main_assets_gifs_energy_energy38 = 0x7f0801e3;

    public static int android_app_src_main_assets_gifs_energy_energy39 = 0x7f0801e4;

    public static int android_app_src_main_assets_gifs_energy_energy40 = 0x7f0801e5;

    public static int android_app_src_main_assets_gifs_energy_energy41 = 0x7f0801e6;

    public static int android_app_src_main_assets_gifs_energy_energy42 = 0x7f0801e7;

    public static int android_app_src_main_assets_gifs_energy_energy43 = 0x7f0801e8;

    public static int android_app_src_main_assets_gifs_energy_energy44 = 0x7f0801e9;

    public static int android_app_src_main_assets_gifs_energy_energy45 = 0x7f0801ea;

    public static int android_app_src_main_assets_gifs_energy_energy46 = 0x7f0801eb;

    public static int android_app_src_main_assets_gifs_energy_energy47 = 0x7f0801ec;

    public static int android_app_src_main_assets_gifs_energy_energy48 = 0x7f0801ed;

    public static int android_app_src_main_assets_gifs_energy_energy49 = 0x7f0801ee;

    public static int android_app_src_main_assets_gifs_energy_energy50 = 0x7f0801ef;

    public static int android_app_src_main_assets_gifs_energy_energy51 = 0x7f0801f0;

    public static int android_app_src_main_assets_gifs_energy_energy52 = 0x7f0801f1;

    public static int android_app_src_main_assets_gifs_energy_energy53 = 0x7f0801f2;

    public static int android_app_src_main_assets_gifs_energy_energy54 = 0x7f0801f3;

    public static int android_app_src_main_assets_gifs_energy_energy55 = 0x7f0801f4;

    public static int android_app_src_main_assets_gifs_energy_energy6 = 0x7f0801f5;

    public static int android_app_src_main_assets_gifs_energy_energy7 = 0x7f0801f6;

    public static int android_app_src_main_assets_gifs_energy_energy8 = 0x7f0801f7;

    public static int android_app_src_main_assets_gifs_energy_energy9 = 0x7f0801f8;

    public static int android_app_src_main_assets_gifs_lightning_lightning10 = 0x7f0801f9;

    public static int android_app_src_main_assets_gifs_lightning_lightning11 = 0x7f0801fa;

    public static int android_app_src_main_assets_gifs_lightning_lightning12 = 0x7f0801fb;

    public static int android_app_src_main_assets_gifs_lightning_lightning13 = 0x7f0801fc;

    public static int android_app_src_main_assets_gifs_lightning_lightning14 = 0x7f0801fd;

    public static int android_app_src_main_assets_gifs_lightning_lightning15 = 0x7f0801fe;

    public static int android_app_src_main_assets_gifs_lightning_lightning16 = 0x7f0801ff;

    public static int android_app_src_main_assets_gifs_lightning_lightning17 = 0x7f080200;

    public static int android_app_src_main_assets_gifs_lightning_lightning18 = 0x7f080201;

    public static int android_app_src_main_assets_gifs_lightning_lightning19 = 0x7f080202;

    public static int android_app_src_main_assets_gifs_lightning_lightning20 = 0x7f080203;

    public static int android_app_src_main_assets_gifs_lightning_lightning21 = 0x7f080204;

    public static int android_app_src_main_assets_gifs_lightning_lightning22 = 0x7f080205;

    public static int android_app_src_main_assets_gifs_lightning_lightning23 = 0x7f080206;

    public static int android_app_src_main_assets_gifs_lightning_lightning24 = 0x7f080207;

    public static int android_app_src_main_assets_gifs_lightning_lightning25 = 0x7f080208;

    public static int android_app_src_main_assets_gifs_lightning_lightning26 = 0x7f080209;

    public static int android_app_src_main_assets_gifs_lightning_lightning27 = 0x7f08020a;

    public static int android_app_src_main_assets_gifs_lightning_lightning28 = 0x7f08020b;

    public static int android_app_src_main_assets_gifs_lightning_lightning29 = 0x7f08020c;

    public static int android_app_src_main_assets_gifs_lightning_lightning30 = 0x7f08020d;

    public static int android_app_src_main_assets_gifs_lightning_lightning31 = 0x7f08020e;

    public static int android_app_src_main_assets_gifs_lightning_lightning32 = 0x7f08020f;

    public static int android_app_src_main_assets_gifs_lightning_lightning33 = 0x7f080210;

    public static int android_app_src_main_assets_gifs_lightning_lightning34 = 0x7f080211;

    public static int android_app_src_main_assets_gifs_lightning_lightning35 = 0x7f080212;

    public static int android_app_src_main_assets_gifs_lightning_lightning36 = 0x7f080213;

    public static int android_app_src_main_assets_gifs_lightning_lightning37 = 0x7f080214;

    public static int android_app_src_main_assets_gifs_lightning_lightning38 = 0x7f080215;

    public static int android_app_src_main_assets_gifs_lightning_lightning39 = 0x7f080216;

    public static int android_app_src_main_assets_gifs_lightning_lightning40 = 0x7f080217;

    public static int android_app_src_main_assets_gifs_lightning_lightning41 = 0x7f080218;

    public static int android_app_src_main_assets_gifs_lightning_lightning42 = 0x7f080219;

    public static int android_app_src_main_assets_gifs_lightning_lightning43 = 0x7f08021a;

    public static int android_app_src_main_assets_gifs_lightning_lightning44 = 0x7f08021b;

    public static int android_app_src_main_assets_gifs_lightning_lightning45 = 0x7f08021c;

    public static int android_app_src_main_assets_gifs_lightning_lightning46 = 0x7f08021d;

    public static int android_app_src_main_assets_gifs_lightning_lightning47 = 0x7f08021e;

    public static int android_app_src_main_assets_gifs_lightning_lightning48 = 0x7f08021f;

    public static int android_app_src_main_assets_gifs_lightning_lightning49 = 0x7f080220;

    public static int android_app_src_main_assets_gifs_lightning_lightning50 = 0x7f080221;

    public static int android_app_src_main_assets_gifs_lightning_lightning6 = 0x7f080222;

    public static int android_app_src_main_assets_gifs_lightning_lightning7 = 0x7f080223;

    public static int android_app_src_main_assets_gifs_lightning_lightning8 = 0x7f080224;

    public static int android_app_src_main_assets_gifs_lightning_lightning9 = 0x7f080225;

    public static int android_app_src_main_assets_gifs_paint_paint10 = 0x7f080226;

    public static int android_app_src_main_assets_gifs_paint_paint11 = 0x7f080227;

    public static int android_app_src_main_assets_gifs_paint_paint12 = 0x7f080228;

    public static int android_app_src_main_assets_gifs_paint_paint13 = 0x7f080229;

    public static int android_app_src_main_assets_gifs_paint_paint14 = 0x7f08022a;

    public static int android_app_src_main_assets_gifs_paint_paint15 = 0x7f08022b;

    public static int android_app_src_main_assets_gifs_paint_paint16 = 0x7f08022c;

    public static int android_app_src_main_assets_gifs_paint_paint17 = 0x7f08022d;

    public static int android_app_src_main_assets_gifs_paint_paint18 = 0x7f08022e;

    public static int android_app_src_main_assets_gifs_paint_paint19 = 0x7f08022f;

    public static int android_app_src_main_assets_gifs_paint_paint20 = 0x7f080230;

    public static int android_app_src_main_assets_gifs_paint_paint21 = 0x7f080231;

    public static int android_app_src_main_assets_gifs_paint_paint22 = 0x7f080232;

    public static int android_app_src_main_assets_gifs_paint_paint23 = 0x7f080233;

    public static int android_app_src_main_assets_gifs_paint_paint24 = 0x7f080234;

    public static int android_app_src_main_assets_gifs_paint_paint25 = 0x7f080235;

    public static int android_app_src_main_assets_gifs_paint_paint26 = 0x7f080236;

    public static int android_app_src_main_assets_gifs_paint_paint27 = 0x7f080237;

    public static int android_app_src_main_assets_gifs_paint_paint28 = 0x7f080238;

    public static int android_app_src_main_assets_gifs_paint_paint29 = 0x7f080239;

    public static int android_app_src_main_assets_gifs_paint_paint30 = 0x7f08023a;

    public static int android_app_src_main_assets_gifs_paint_paint31 = 0x7f08023b;

    public static int android_app_src_main_assets_gifs_paint_paint32 = 0x7f08023c;

    public static int android_app_src_main_assets_gifs_paint_paint33 = 0x7f08023d;

    public static int android_app_src_main_assets_gifs_paint_paint34 = 0x7f08023e;

    public static int android_app_src_main_assets_gifs_paint_paint35 = 0x7f08023f;

    public static int android_app_src_main_assets_gifs_paint_paint36 = 0x7f080240;

    public static int android_app_src_main_assets_gifs_paint_paint37 = 0x7f080241;

    public static int android_app_src_main_assets_gifs_paint_paint38 = 0x7f080242;

    public static int android_app_src_main_assets_gifs_paint_paint39 = 0x7f080243;

    public static int android_app_src_main_assets_gifs_paint_paint40 = 0x7f080244;

    public static int android_app_src_main_assets_gifs_paint_paint41 = 0x7f080245;

    public static int android_app_src_main_assets_gifs_paint_paint42 = 0x7f080246;

    public static int android_app_src_main_assets_gifs_paint_paint43 = 0x7f080247;

    public static int android_app_src_main_assets_gifs_paint_paint44 = 0x7f080248;

    public static int android_app_src_main_assets_gifs_paint_paint45 = 0x7f080249;

    public static int android_app_src_main_assets_gifs_paint_paint46 = 0x7f08024a;

    public static int android_app_src_main_assets_gifs_paint_paint47 = 0x7f08024b;

    public static int android_app_src_main_assets_gifs_paint_paint48 = 0x7f08024c;

    public static int android_app_src_main_assets_gifs_paint_paint49 = 0x7f08024d;

    public static int android_app_src_main_assets_gifs_paint_paint50 = 0x7f08024e;

    public static int android_app_src_main_assets_gifs_paint_paint51 = 0x7f08024f;

    public static int android_app_src_main_assets_gifs_paint_paint52 = 0x7f080250;

    public static int android_app_src_main_assets_gifs_paint_paint53 = 0x7f080251;

    public static int android_app_src_main_assets_gifs_paint_paint54 = 0x7f080252;

    public static int android_app_src_main_assets_gifs_paint_paint55 = 0x7f080253;

    public static int android_app_src_main_assets_gifs_paint_paint56 = 0x7f080254;

    public static int android_app_src_main_assets_gifs_paint_paint57 = 0x7f080255;

    public static int android_app_src_main_assets_gifs_paint_paint58 = 0x7f080256;

    public static int android_app_src_main_assets_gifs_paint_paint59 = 0x7f080257;

    public static int android_app_src_main_assets_gifs_paint_paint60 = 0x7f080258;

    public static int android_app_src_main_assets_gifs_paint_paint7 = 0x7f080259;

    public static int android_app_src_main_assets_gifs_paint_paint8 = 0x7f08025a;

    public static int android_app_src_main_assets_gifs_paint_paint9 = 0x7f08025b;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki1 = 0x7f08025c;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki10 = 0x7f08025d;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki11 = 0x7f08025e;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki12 = 0x7f08025f;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki13 = 0x7f080260;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki14 = 0x7f080261;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki15 = 0x7f080262;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki16 = 0x7f080263;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki17 = 0x7f080264;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki18 = 0x7f080265;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki19 = 0x7f080266;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki2 = 0x7f080267;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki20 = 0x7f080268;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki21 = 0x7f080269;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki22 = 0x7f08026a;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki23 = 0x7f08026b;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki24 = 0x7f08026c;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki25 = 0x7f08026d;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki26 = 0x7f08026e;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki27 = 0x7f08026f;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki28 = 0x7f080270;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki29 = 0x7f080271;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki3 = 0x7f080272;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki30 = 0x7f080273;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki31 = 0x7f080274;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki32 = 0x7f080275;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki33 = 0x7f080276;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki34 = 0x7f080277;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki35 = 0x7f080278;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki36 = 0x7f080279;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki37 = 0x7f08027a;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki38 = 0x7f08027b;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki39 = 0x7f08027c;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki4 = 0x7f08027d;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki40 = 0x7f08027e;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki41 = 0x7f08027f;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki42 = 0x7f080280;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki43 = 0x7f080281;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki44 = 0x7f080282;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki45 = 0x7f080283;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki46 = 0x7f080284;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki47 = 0x7f080285;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki48 = 0x7f080286;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki49 = 0x7f080287;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki5 = 0x7f080288;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki6 = 0x7f080289;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki7 = 0x7f08028a;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki8 = 0x7f08028b;

    public static int android_app_src_main_assets_gifs_suzuki_suzuki9 = 0x7f08028c;

    public static int android_app_src_main_assets_gifs_violet_violet10 = 0x7f08028d;

    public static int android_app_src_main_assets_gifs_violet_violet11 = 0x7f08028e;

    public static int android_app_src_main_assets_gifs_violet_violet12 = 0x7f08028f;

    public static int android_app_src_main_assets_gifs_violet_violet13 = 0x7f080290;

    public static int android_app_src_main_assets_gifs_violet_violet14 = 0x7f080291;

    public static int android_app_src_main_assets_gifs_violet_violet15 = 0x7f080292;

    public static int android_app_src_main_assets_gifs_violet_violet16 = 0x7f080293;

    public static int android_app_src_main_assets_gifs_violet_violet17 = 0x7f080294;

    public static int android_app_src_main_assets_gifs_violet_violet18 = 0x7f080295;

    public static int android_app_src_main_assets_gifs_violet_violet19 = 0x7f080296;

    public static int android_app_src_main_assets_gifs_violet_violet20 = 0x7f080297;

    public static int android_app_src_main_assets_gifs_violet_violet21 = 0x7f080298;

    public static int android_app_src_main_assets_gifs_violet_violet22 = 0x7f080299;

    public static int android_app_src_main_assets_gifs_violet_violet23 = 0x7f08029a;

    public static int android_app_src_main_assets_gifs_violet_violet24 = 0x7f08029b;

    public static int android_app_src_main_assets_gifs_violet_violet25 = 0x7f08029c;

    public static int android_app_src_main_assets_gifs_violet_violet26 = 0x7f08029d;

    public static int android_app_src_main_assets_gifs_violet_violet27 = 0x7f08029e;

    public static int android_app_src_main_assets_gifs_violet_violet28 = 0x7f08029f;

    public static int android_app_src_main_assets_gifs_violet_violet29 = 0x7f0802a0;

    public static int android_app_src_main_assets_gifs_violet_violet30 = 0x7f0802a1;

    public static int android_app_src_main_assets_gifs_violet_violet31 = 0x7f0802a2;

    public static int android_app_src_main_assets_gifs_violet_violet32 = 0x7f0802a3;

    public static int android_app_src_main_assets_gifs_violet_violet33 = 0x7f0802a4;

    public static int android_app_src_main_assets_gifs_violet_violet34 = 0x7f0802a5;

    public static int android_app_src_main_assets_gifs_violet_violet35 = 0x7f0802a6;

    public static int android_app_src_main_assets_gifs_violet_violet36 = 0x7f0802a7;

    public static int android_app_src_main_assets_gifs_violet_violet37 = 0x7f0802a8;

    public static int android_app_src_main_assets_gifs_violet_violet38 = 0x7f0802a9;

    public static int android_app_src_main_assets_gifs_violet_violet39 = 0x7f0802aa;

    public static int android_app_src_main_assets_gifs_violet_violet40 = 0x7f0802ab;

    public static int android_app_src_main_assets_gifs_violet_violet41 = 0x7f0802ac;

    public static int android_app_src_main_assets_gifs_violet_violet42 = 0x7f0802ad;

    public static int android_app_src_main_assets_gifs_violet_violet43 = 0x7f0802ae;

    public static int android_app_src_main_assets_gifs_violet_violet44 = 0x7f0802af;

    public static int android_app_src_main_assets_gifs_violet_violet45 = 0x7f0802b0;

    public static int android_app_src_main_assets_gifs_violet_violet46 = 0x7f0802b1;

    public static int android_app_src_main_assets_gifs_violet_violet47 = 0x7f0802b2;

    public static int android_app_src_main_assets_gifs_violet_violet48 = 0x7f0802b3;

    public static int android_app_src_main_assets_gifs_violet_violet49 = 0x7f0802b4;

    public static int android_app_src_main_assets_gifs_violet_violet5 = 0x7f0802b5;

    public static int android_app_src_main_assets_gifs_violet_violet50 = 0x7f0802b6;

    public static int android_app_src_main_assets_gifs_violet_violet51 = 0x7f0802b7;

    public static int android_app_src_main_assets_gifs_violet_violet52 = 0x7f0802b8;

    public static int android_app_src_main_assets_gifs_violet_violet53 = 0x7f0802b9;

    public static int android_app_src_main_assets_gifs_violet_violet54 = 0x7f0802ba;

    public static int android_app_src_main_assets_gifs_violet_violet55 = 0x7f0802bb;

    public static int android_app_src_main_assets_gifs_violet_violet56 = 0x7f0802bc;

    public static int android_app_src_main_assets_gifs_violet_violet57 = 0x7f0802bd;

    public static int android_app_src_main_assets_gifs_violet_violet58 = 0x7f0802be;

    public static int android_app_src_main_assets_gifs_violet_violet59 = 0x7f0802bf;

    public static int android_app_src_main_assets_gifs_violet_violet6 = 0x7f0802c0;

    public static int android_app_src_main_assets_gifs_violet_violet7 = 0x7f0802c1;

    public static int android_app_src_main_assets_gifs_violet_violet8 = 0x7f0802c2;

    public static int android_app_src_main_assets_gifs_violet_violet9 = 0x7f0802c3;

    public static int android_app_src_main_assets_hubble_image = 0x7f0802c4;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_1 = 0x7f0802c5;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_10 = 0x7f0802c6;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_11 = 0x7f0802c7;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_12 = 0x7f0802c8;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_13 = 0x7f0802c9;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_14 = 0x7f0802ca;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_15 = 0x7f0802cb;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_16 = 0x7f0802cc;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_17 = 0x7f0802cd;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_18 = 0x7f0802ce;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_19 = 0x7f0802cf;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_2 = 0x7f0802d0;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_20 = 0x7f0802d1;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_21 = 0x7f0802d2;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_22 = 0x7f0802d3;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_23 = 0x7f0802d4;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_24 = 0x7f0802d5;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_25 = 0x7f0802d6;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_26 = 0x7f0802d7;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_27 = 0x7f0802d8;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_28 = 0x7f0802d9;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_29 = 0x7f0802da;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_3 = 0x7f0802db;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_30 = 0x7f0802dc;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_31 = 0x7f0802dd;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_32 = 0x7f0802de;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_33 = 0x7f0802df;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_34 = 0x7f0802e0;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_35 = 0x7f0802e1;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_36 = 0x7f0802e2;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_37 = 0x7f0802e3;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_38 = 0x7f0802e4;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_39 = 0x7f0802e5;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_4 = 0x7f0802e6;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_40 = 0x7f0802e7;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_41 = 0x7f0802e8;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_42 = 0x7f0802e9;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_43 = 0x7f0802ea;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_44 = 0x7f0802eb;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_45 = 0x7f0802ec;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_46 = 0x7f0802ed;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_47 = 0x7f0802ee;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_48 = 0x7f0802ef;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_49 = 0x7f0802f0;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_5 = 0x7f0802f1;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_50 = 0x7f0802f2;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_51 = 0x7f0802f3;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_52 = 0x7f0802f4;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_53 = 0x7f0802f5;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_54 = 0x7f0802f6;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_55 = 0x7f0802f7;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_56 = 0x7f0802f8;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_57 = 0x7f0802f9;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_58 = 0x7f0802fa;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_59 = 0x7f0802fb;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_6 = 0x7f0802fc;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_60 = 0x7f0802fd;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_61 = 0x7f0802fe;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_62 = 0x7f0802ff;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_63 = 0x7f080300;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_64 = 0x7f080301;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_65 = 0x7f080302;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_66 = 0x7f080303;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_67 = 0x7f080304;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_68 = 0x7f080305;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_69 = 0x7f080306;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_7 = 0x7f080307;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_70 = 0x7f080308;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_71 = 0x7f080309;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_72 = 0x7f08030a;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_73 = 0x7f08030b;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_74 = 0x7f08030c;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_75 = 0x7f08030d;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_76 = 0x7f08030e;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_77 = 0x7f08030f;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_78 = 0x7f080310;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_79 = 0x7f080311;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_8 = 0x7f080312;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_80 = 0x7f080313;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_81 = 0x7f080314;

    public static int android_app_src_main_assets_particle_animations_electricity_blue_9 = 0x7f080315;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_1 = 0x7f080316;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_10 = 0x7f080317;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_11 = 0x7f080318;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_12 = 0x7f080319;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_13 = 0x7f08031a;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_14 = 0x7f08031b;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_15 = 0x7f08031c;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_16 = 0x7f08031d;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_17 = 0x7f08031e;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_18 = 0x7f08031f;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_19 = 0x7f080320;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_2 = 0x7f080321;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_20 = 0x7f080322;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_21 = 0x7f080323;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_22 = 0x7f080324;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_23 = 0x7f080325;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_24 = 0x7f080326;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_25 = 0x7f080327;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_26 = 0x7f080328;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_27 = 0x7f080329;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_28 = 0x7f08032a;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_29 = 0x7f08032b;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_3 = 0x7f08032c;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_30 = 0x7f08032d;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_31 = 0x7f08032e;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_32 = 0x7f08032f;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_33 = 0x7f080330;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_34 = 0x7f080331;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_35 = 0x7f080332;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_36 = 0x7f080333;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_37 = 0x7f080334;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_38 = 0x7f080335;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_39 = 0x7f080336;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_4 = 0x7f080337;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_40 = 0x7f080338;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_41 = 0x7f080339;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_42 = 0x7f08033a;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_43 = 0x7f08033b;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_44 = 0x7f08033c;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_45 = 0x7f08033d;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_46 = 0x7f08033e;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_47 = 0x7f08033f;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_48 = 0x7f080340;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_49 = 0x7f080341;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_5 = 0x7f080342;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_50 = 0x7f080343;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_51 = 0x7f080344;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_52 = 0x7f080345;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_53 = 0x7f080346;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_54 = 0x7f080347;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_55 = 0x7f080348;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_56 = 0x7f080349;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_57 = 0x7f08034a;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_58 = 0x7f08034b;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_59 = 0x7f08034c;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_6 = 0x7f08034d;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_60 = 0x7f08034e;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_61 = 0x7f08034f;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_62 = 0x7f080350;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_63 = 0x7f080351;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_64 = 0x7f080352;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_65 = 0x7f080353;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_66 = 0x7f080354;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_67 = 0x7f080355;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_68 = 0x7f080356;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_69 = 0x7f080357;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_7 = 0x7f080358;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_70 = 0x7f080359;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_71 = 0x7f08035a;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_72 = 0x7f08035b;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_73 = 0x7f08035c;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_74 = 0x7f08035d;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_75 = 0x7f08035e;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_76 = 0x7f08035f;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_77 = 0x7f080360;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_78 = 0x7f080361;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_79 = 0x7f080362;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_8 = 0x7f080363;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_80 = 0x7f080364;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_81 = 0x7f080365;

    public static int android_app_src_main_assets_particle_animations_electricity_pink_9 = 0x7f080366;

    public static int android_app_src_main_assets_particle_animations_electricity_red_1 = 0x7f080367;

    public static int android_app_src_main_assets_particle_animations_electricity_red_10 = 0x7f080368;

    public static int android_app_src_main_assets_particle_animations_electricity_red_11 = 0x7f080369;

    public static int android_app_src_main_assets_particle_animations_electricity_red_12 = 0x7f08036a;

    public static int android_app_src_main_assets_particle_animations_electricity_red_13 = 0x7f08036b;

    public static int android_app_src_main_assets_particle_animations_electricity_red_14 = 0x7f08036c;

    public static int android_app_src_main_assets_particle_animations_electricity_red_15 = 0x7f08036d;

    public static int android_app_src_main_assets_particle_animations_electricity_red_16 = 0x7f08036e;

    public static int android_app_src_main_assets_particle_animations_electricity_red_17 = 0x7f08036f;

    public static int android_app_src_main_assets_particle_animations_electricity_red_18 = 0x7f080370;

    public static int android_app_src_main_assets_particle_animations_electricity_red_19 = 0x7f080371;

    public static int android_app_src_main_assets_particle_animations_electricity_red_2 = 0x7f080372;

    public static int android_app_src_main_assets_particle_animations_electricity_red_20 = 0x7f080373;

    public static int android_app_src_main_assets_particle_animations_electricity_red_21 = 0x7f080374;

    public static int android_app_src_main_assets_particle_animations_electricity_red_22 = 0x7f080375;

    public static int android_app_src_main_assets_particle_animations_electricity_red_23 = 0x7f080376;

    public static int android_app_src_main_assets_particle_animations_electricity_red_24 = 0x7f080377;

    public static int android_app_src_main_assets_particle_animations_electricity_red_25 = 0x7f080378;

    public static int android_app_src_main_assets_particle_animations_electricity_red_26 = 0x7f080379;

    public static int android_app_src_main_assets_particle_animations_electricity_red_27 = 0x7f08037a;

    public static int android_app_src_main_assets_particle_animations_electricity_red_28 = 0x7f08037b;

    public static int android_app_src_main_assets_particle_animations_electricity_red_29 = 0x7f08037c;

    public static int android_app_src_main_assets_particle_animations_electricity_red_3 = 0x7f08037d;

    public static int android_app_src_main_assets_particle_animations_electricity_red_30 = 0x7f08037e;

    public static int android_app_src_main_assets_particle_animations_electricity_red_31 = 0x7f08037f;

    public static int android_app_src_main_assets_particle_animations_electricity_red_32 = 0x7f080380;

    public static int android_app_src_main_assets_particle_animations_electricity_red_33 = 0x7f080381;

    public static int android_app_src_main_assets_particle_animations_electricity_red_34 = 0x7f080382;

    public static int android_app_src_main_assets_particle_animations_electricity_red_35 = 0x7f080383;

    public static int android_app_src_main_assets_particle_animations_electricity_red_36 = 0x7f080384;

    public static int android_app_src_main_assets_particle_animations_electricity_red_37 = 0x7f080385;

    public static int android_app_src_main_assets_particle_animations_electricity_red_38 = 0x7f080386;

    public static int android_app_src_main_assets_particle_animations_electricity_red_39 = 0x7f080387;

    public static int android_app_src_main_assets_particle_animations_electricity_red_4 = 0x7f080388;

    public static int android_app_src_main_assets_particle_animations_electricity_red_40 = 0x7f080389;

    public static int android_app_src_main_assets_particle_animations_electricity_red_41 = 0x7f08038a;

    public static int android_app_src_main_assets_particle_animations_electricity_red_42 = 0x7f08038b;

    public static int android_app_src_main_assets_particle_animations_electricity_red_43 = 0x7f08038c;

    public static int android_app_src_main_assets_particle_animations_electricity_red_44 = 0x7f08038d;

    public static int android_app_src_main_assets_particle_animations_electricity_red_45 = 0x7f08038e;

    public static int android_app_src_main_assets_particle_animations_electricity_red_46 = 0x7f08038f;

    public static int android_app_src_main_assets_particle_animations_electricity_red_47 = 0x7f080390;

    public static int android_app_src_main_assets_particle_animations_electricity_red_48 = 0x7f080391;

    public static int android_app_src_main_assets_particle_animations_electricity_red_49 = 0x7f080392;

    public static int android_app_src_main_assets_particle_animations_electricity_red_5 = 0x7f080393;

    public static int android_app_src_main_assets_particle_animations_electricity_red_50 = 0x7f080394;

    public static int android_app_src_main_assets_particle_animations_electricity_red_51 = 0x7f080395;

    public static int android_app_src_main_assets_particle_animations_electricity_red_52 = 0x7f080396;

    public static int android_app_src_main_assets_particle_animations_electricity_red_53 = 0x7f080397;

    public static int android_app_src_main_assets_particle_animations_electricity_red_54 = 0x7f080398;

    public static int android_app_src_main_assets_particle_animations_electricity_red_55 = 0x7f080399;

    public static int android_app_src_main_assets_particle_animations_electricity_red_56 = 0x7f08039a;

    public static int android_app_src_main_assets_particle_animations_electricity_red_57 = 0x7f08039b;

    public static int android_app_src_main_assets_particle_animations_electricity_red_58 = 0x7f08039c;

    public static int android_app_src_main_assets_particle_animations_electricity_red_59 = 0x7f08039d;

    public static int android_app_src_main_assets_particle_animations_electricity_red_6 = 0x7f08039e;

    public static int android_app_src_main_assets_particle_animations_electricity_red_60 = 0x7f08039f;

    public static int android_app_src_main_assets_particle_animations_electricity_red_61 = 0x7f0803a0;

    public static int android_app_src_main_assets_particle_animations_electricity_red_62 = 0x7f0803a1;

    public static int android_app_src_main_assets_particle_animations_electricity_red_63 = 0x7f0803a2;

    public static int android_app_src_main_assets_particle_animations_electricity_red_64 = 0x7f0803a3;

    public static int android_app_src_main_assets_particle_animations_electricity_red_65 = 0x7f0803a4;

    public static int android_app_src_main_assets_particle_animations_electricity_red_66 = 0x7f0803a5;

    public static int android_app_src_main_assets_particle_animations_electricity_red_67 = 0x7f0803a6;

    public static int android_app_src_main_assets_particle_animations_electricity_red_68 = 0x7f0803a7;

    public static int android_app_src_main_assets_particle_animations_electricity_red_69 = 0x7f0803a8;

    public static int android_app_src_main_assets_particle_animations_electricity_red_7 = 0x7f0803a9;

    public static int android_app_src_main_assets_particle_animations_electricity_red_70 = 0x7f0803aa;

    public static int android_app_src_main_assets_particle_animations_electricity_red_71 = 0x7f0803ab;

    public static int android_app_src_main_assets_particle_animations_electricity_red_72 = 0x7f0803ac;

    public static int android_app_src_main_assets_particle_animations_electricity_red_73 = 0x7f0803ad;

    public static int android_app_src_main_assets_particle_animations_electricity_red_74 = 0x7f0803ae;

    public static int android_app_src_main_assets_particle_animations_electricity_red_75 = 0x7f0803af;

    public static int android_app_src_main_assets_particle_animations_electricity_red_76 = 0x7f0803b0;

    public static int android_app_src_main_assets_particle_animations_electricity_red_77 = 0x7f0803b1;

    public static int android_app_src_main_assets_particle_animations_electricity_red_78 = 0x7f0803b2;

    public static int android_app_src_main_assets_particle_animations_electricity_red_79 = 0x7f0803b3;

    public static int android_app_src_main_assets_particle_animations_electricity_red_8 = 0x7f0803b4;

    public static int android_app_src_main_assets_particle_animations_electricity_red_80 = 0x7f0803b5;

    public static int android_app_src_main_assets_particle_animations_electricity_red_81 = 0x7f0803b6;

    public static int android_app_src_main_assets_particle_animations_electricity_red_9 = 0x7f0803b7;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_1 = 0x7f0803b8;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_10 = 0x7f0803b9;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_11 = 0x7f0803ba;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_12 = 0x7f0803bb;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_13 = 0x7f0803bc;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_14 = 0x7f0803bd;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_15 = 0x7f0803be;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_16 = 0x7f0803bf;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_17 = 0x7f0803c0;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_18 = 0x7f0803c1;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_19 = 0x7f0803c2;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_2 = 0x7f0803c3;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_20 = 0x7f0803c4;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_21 = 0x7f0803c5;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_22 = 0x7f0803c6;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_23 = 0x7f0803c7;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_24 = 0x7f0803c8;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_25 = 0x7f0803c9;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_26 = 0x7f0803ca;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_27 = 0x7f0803cb;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_28 = 0x7f0803cc;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_29 = 0x7f0803cd;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_3 = 0x7f0803ce;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_30 = 0x7f0803cf;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_31 = 0x7f0803d0;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_32 = 0x7f0803d1;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_33 = 0x7f0803d2;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_34 = 0x7f0803d3;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_35 = 0x7f0803d4;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_36 = 0x7f0803d5;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_37 = 0x7f0803d6;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_38 = 0x7f0803d7;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_39 = 0x7f0803d8;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_4 = 0x7f0803d9;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_40 = 0x7f0803da;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_41 = 0x7f0803db;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_42 = 0x7f0803dc;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_43 = 0x7f0803dd;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_44 = 0x7f0803de;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_45 = 0x7f0803df;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_46 = 0x7f0803e0;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_47 = 0x7f0803e1;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_48 = 0x7f0803e2;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_49 = 0x7f0803e3;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_5 = 0x7f0803e4;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_50 = 0x7f0803e5;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_51 = 0x7f0803e6;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_52 = 0x7f0803e7;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_53 = 0x7f0803e8;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_54 = 0x7f0803e9;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_55 = 0x7f0803ea;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_56 = 0x7f0803eb;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_57 = 0x7f0803ec;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_58 = 0x7f0803ed;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_59 = 0x7f0803ee;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_6 = 0x7f0803ef;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_60 = 0x7f0803f0;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_61 = 0x7f0803f1;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_62 = 0x7f0803f2;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_63 = 0x7f0803f3;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_64 = 0x7f0803f4;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_65 = 0x7f0803f5;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_66 = 0x7f0803f6;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_67 = 0x7f0803f7;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_68 = 0x7f0803f8;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_69 = 0x7f0803f9;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_7 = 0x7f0803fa;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_70 = 0x7f0803fb;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_71 = 0x7f0803fc;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_72 = 0x7f0803fd;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_73 = 0x7f0803fe;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_74 = 0x7f0803ff;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_75 = 0x7f080400;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_76 = 0x7f080401;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_77 = 0x7f080402;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_78 = 0x7f080403;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_79 = 0x7f080404;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_8 = 0x7f080405;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_80 = 0x7f080406;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_81 = 0x7f080407;

    public static int android_app_src_main_assets_particle_animations_electricity_yellow_9 = 0x7f080408;

    public static int android_app_src_main_res_raw_sparkle = 0x7f080409;

    public static int android_app_src_main_res_raw_sparkle_glimmer = 0x7f08040a;

    public static int ic_launcher_background = 0x7f08043e;

    public static int ios_bluegradient = 0x7f08044c;

    public static int ios_electricity_animations_electricity_green_1 = 0x7f08044d;

    public static int ios_electricity_animations_electricity_green_10 = 0x7f08044e;

    public static int ios_electricity_animations_electricity_green_11 = 0x7f08044f;

    public static int ios_electricity_animations_electricity_green_12 = 0x7f080450;

    public static int ios_electricity_animations_electricity_green_13 = 0x7f080451;

    public static int ios_electricity_animations_electricity_green_14 = 0x7f080452;

    public static int ios_electricity_animations_electricity_green_15 = 0x7f080453;

    public static int ios_electricity_animations_electricity_green_16 = 0x7f080454;

    public static int ios_electricity_animations_electricity_green_17 = 0x7f080455;

    public static int ios_electricity_animations_electricity_green_18 = 0x7f080456;

    public static int ios_electricity_animations_electricity_green_19 = 0x7f080457;

    public static int ios_electricity_animations_electricity_green_2 = 0x7f080458;

    public static int ios_electricity_animations_electricity_green_20 = 0x7f080459;

    public static int ios_electricity_animations_electricity_green_21 = 0x7f08045a;

    public static int ios_electricity_animations_electricity_green_22 = 0x7f08045b;

    public static int ios_electricity_animations_electricity_green_23 = 0x7f08045c;

    public static int ios_electricity_animations_electricity_green_24 = 0x7f08045d;

    public static int ios_electricity_animations_electricity_green_25 = 0x7f08045e;

    public static int ios_electricity_animations_electricity_green_26 = 0x7f08045f;

    public static int ios_electricity_animations_electricity_green_27 = 0x7f080460;

    public static int ios_electricity_animations_electricity_green_28 = 0x7f080461;

    public static int ios_electricity_animations_electricity_green_29 = 0x7f080462;

    public static int ios_electricity_animations_electricity_green_3 = 0x7f080463;

    public static int ios_electricity_animations_electricity_green_30 = 0x7f080464;

    public static int ios_electricity_animations_electricity_green_31 = 0x7f080465;

    public static int ios_electricity_animations_electricity_green_32 = 0x7f080466;

    public static int ios_electricity_animations_electricity_green_33 = 0x7f080467;

    public static int ios_electricity_animations_electricity_green_34 = 0x7f080468;

    public static int ios_electricity_animations_electricity_green_35 = 0x7f080469;

    public static int ios_electricity_animations_electricity_green_36 = 0x7f08046a;

    public static int ios_electricity_animations_electricity_green_37 = 0x7f08046b;

    public static int ios_electricity_animations_electricity_green_38 = 0x7f08046c;

    public static int ios_electricity_animations_electricity_green_39 = 0x7f08046d;

    public static int ios_electricity_animations_electricity_green_4 = 0x7f08046e;

    public static int ios_electricity_animations_electricity_green_40 = 0x7f08046f;

    public static int ios_electricity_animations_electricity_green_41 = 0x7f080470;

    public static int ios_electricity_animations_electricity_green_42 = 0x7f080471;

    public static int ios_electricity_animations_electricity_green_43 = 0x7f080472;

    public static int ios_electricity_animations_electricity_green_44 = 0x7f080473;

    public static int ios_electricity_animations_electricity_green_45 = 0x7f080474;

    public static int ios_electricity_animations_electricity_green_46 = 0x7f080475;

    public static int ios_electricity_animations_electricity_green_47 = 0x7f080476;

    public static int ios_electricity_animations_electricity_green_48 = 0x7f080477;

    public static int ios_electricity_animations_electricity_green_49 = 0x7f080478;

    public static int ios_electricity_animations_electricity_green_5 = 0x7f080479;

    public static int ios_electricity_animations_electricity_green_50 = 0x7f08047a;

    public static int ios_electricity_animations_electricity_green_51 = 0x7f08047b;

    public static int ios_electricity_animations_electricity_green_52 = 0x7f08047c;

    public static int ios_electricity_animations_electricity_green_53 = 0x7f08047d;

    public static int ios_electricity_animations_electricity_green_54 = 0x7f08047e;

    public static int ios_electricity_animations_electricity_green_55 = 0x7f08047f;

    public static int ios_electricity_animations_electricity_green_56 = 0x7f080480;

    public static int ios_electricity_animations_electricity_green_57 = 0x7f080481;

    public static int ios_electricity_animations_electricity_green_58 = 0x7f080482;

    public static int ios_electricity_animations_electricity_green_59 = 0x7f080483;

    public static int ios_electricity_animations_electricity_green_6 = 0x7f080484;

    public static int ios_electricity_animations_electricity_green_60 = 0x7f080485;

    public static int ios_electricity_animations_electricity_green_61 = 0x7f080486;

    public static int ios_electricity_animations_electricity_green_62 = 0x7f080487;

    public static int ios_electricity_animations_electricity_green_63 = 0x7f080488;

    public static int ios_electricity_animations_electricity_green_64 = 0x7f080489;

    public static int ios_electricity_animations_electricity_green_65 = 0x7f08048a;

    public static int ios_electricity_animations_electricity_green_66 = 0x7f08048b;

    public static int ios_electricity_animations_electricity_green_67 = 0x7f08048c;

    public static int ios_electricity_animations_electricity_green_68 = 0x7f08048d;

    public static int ios_electricity_animations_electricity_green_69 = 0x7f08048e;

    public static int ios_electricity_animations_electricity_green_7 = 0x7f08048f;

    public static int ios_electricity_animations_electricity_green_70 = 0x7f080490;

    public static int ios_electricity_animations_electricity_green_71 = 0x7f080491;

    public static int ios_electricity_animations_electricity_green_72 = 0x7f080492;

    public static int ios_electricity_animations_electricity_green_73 = 0x7f080493;

    public static int ios_electricity_animations_electricity_green_74 = 0x7f080494;

    public static int ios_electricity_animations_electricity_green_75 = 0x7f080495;

    public static int ios_electricity_animations_electricity_green_76 = 0x7f080496;

    public static int ios_electricity_animations_electricity_green_77 = 0x7f080497;

    public static int ios_electricity_animations_electricity_green_78 = 0x7f080498;

    public static int ios_electricity_animations_electricity_green_79 = 0x7f080499;

    public static int ios_electricity_animations_electricity_green_8 = 0x7f08049a;

    public static int ios_electricity_animations_electricity_green_80 = 0x7f08049b;

    public static int ios_electricity_animations_electricity_green_81 = 0x7f08049c;

    public static int ios_electricity_animations_electricity_green_9 = 0x7f08049d;

    public static int ios_gradient_swirl = 0x7f08049e;

    public static int rn_edit_text_material = 0x7f0804ec;

    public static int splashscreen_logo = 0x7f0804ed;

    public static int src_assets_logo = 0x7f0804ee;

    public static int src_assets_watermark = 0x7f0804ef;

    public static int src_icons_3dglasses = 0x7f0804f0;

    public static int src_icons_addeffectbutton = 0x7f0804f1;

    public static int src_icons_amplify = 0x7f0804f2;

    public static int src_icons_animation = 0x7f0804f3;

    public static int src_icons_camerabutton = 0x7f0804f4;

    public static int src_icons_check = 0x7f0804f5;

    public static int src_icons_colormap = 0x7f0804f6;

    public static int src_icons_contours = 0x7f0804f7;

    public static int src_icons_contoursactive = 0x7f0804f8;

    public static int src_icons_edgefilter = 0x7f0804f9;

    public static int src_icons_effectpreview = 0x7f0804fa;

    public static int src_icons_electricity = 0x7f0804fb;

    public static int src_icons_emojis = 0x7f0804fc;

    public static int src_icons_energyfield = 0x7f0804fd;

    public static int src_icons_exbutton = 0x7f0804fe;

    public static int src_icons_eye = 0x7f0804ff;

    public static int src_icons_eyeactive = 0x7f080500;

    public static int src_icons_flames = 0x7f080501;

    public static int src_icons_flamesactive = 0x7f080502;

    public static int src_icons_focusfollow = 0x7f080503;

    public static int src_icons_fullscreen = 0x7f080504;

    public static int src_icons_gear = 0x7f080505;

    public static int src_icons_gray = 0x7f080506;

    public static int src_icons_grayactive = 0x7f080507;

    public static int src_icons_handleleft = 0x7f080508;

    public static int src_icons_handleright = 0x7f080509;

    public static int src_icons_kaleidoscope = 0x7f08050a;

    public static int src_icons_kaleidoscopeactive = 0x7f08050b;

    public static int src_icons_lines = 0x7f08050c;

    public static int src_icons_linesactive = 0x7f08050d;

    public static int src_icons_lock = 0x7f08050e;

    public static int src_icons_lockactive = 0x7f08050f;

    public static int src_icons_lockwhite = 0x7f080510;

    public static int src_icons_melt = 0x7f080511;

    public static int src_icons_meltactive = 0x7f080512;

    public static int src_icons_particles = 0x7f080513;

    public static int src_icons_pencil = 0x7f080514;

    public static int src_icons_pixel_amplify = 0x7f080515;

    public static int src_icons_pixel_amplifyactive = 0x7f080516;

    public static int src_icons_pixel_animation = 0x7f080517;

    public static int src_icons_pixel_animationactive = 0x7f080518;

    public static int src_icons_pixel_background = 0x7f080519;

    public static int src_icons_pixel_backgroundactive = 0x7f08051a;

    public static int src_icons_pixel_bubbles = 0x7f08051b;

    public static int src_icons_pixel_bubblesactive = 0x7f08051c;

    public static int src_icons_pixel_cherryblossom = 0x7f08051d;

    public static int src_icons_pixel_cherryblossomactive = 0x7f08051e;

    public static int src_icons_pixel_contours = 0x7f08051f;

    public static int src_icons_pixel_contoursactive = 0x7f080520;

    public static int src_icons_pixel_discoball = 0x7f080521;

    public static int src_icons_pixel_discoballactive = 0x7f080522;

    public static int src_icons_pixel_edgefilter = 0x7f080523;

    public static int src_icons_pixel_edgefilteractive = 0x7f080524;

    public static int src_icons_pixel_electricity = 0x7f080525;

    public static int src_icons_pixel_electricityactive = 0x7f080526;

    public static int src_icons_pixel_emojis = 0x7f080527;

    public static int src_icons_pixel_emojisactive = 0x7f080528;

    public static int src_icons_pixel_energyfield = 0x7f080529;

    public static int src_icons_pixel_energyfieldactive = 0x7f08052a;

    public static int src_icons_pixel_flames = 0x7f08052b;

    public static int src_icons_pixel_flamesactive = 0x7f08052c;

    public static int src_icons_pixel_focusfollow = 0x7f08052d;

    public static int src_icons_pixel_focusfollowactive = 0x7f08052e;

    public static int src_icons_pixel_gray = 0x7f08052f;

    public static int src_icons_pixel_grayactive = 0x7f080530;

    public static int src_icons_pixel_kaleidoscope = 0x7f080531;

    public static int src_icons_pixel_kaleidoscopeactive = 0x7f080532;

    public static int src_icons_pixel_lens = 0x7f080533;

    public static int src_icons_pixel_lensactive = 0x7f080534;

    public static int src_icons_pixel_lines = 0x7f080535;

    public static int src_icons_pixel_linesactive = 0x7f080536;

    public static int src_icons_pixel_liquidsmoke = 0x7f080537;

    public static int src_icons_pixel_liquidsmokeactive = 0x7f080538;

    public static int src_icons_pixel_magiceye = 0x7f080539;

    public static int src_icons_pixel_magiceyeactive = 0x7f08053a;

    public static int src_icons_pixel_melt = 0x7f08053b;

    public static int src_icons_pixel_meltactive = 0x7f08053c;

    public static int src_icons_pixel_paintbrush = 0x7f08053d;

    public static int src_icons_pixel_paintbrushactive = 0x7f08053e;

    public static int src_icons_pixel_particles = 0x7f08053f;

    public static int src_icons_pixel_particlesactive = 0x7f080540;

    public static int src_icons_pixel_pixelate = 0x7f080541;

    public static int src_icons_pixel_pixelateactive = 0x7f080542;

    public static int src_icons_pixel_reflection = 0x7f080543;

    public static int src_icons_pixel_reflectionactive = 0x7f080544;

    public static int src_icons_pixel_ripples = 0x7f080545;

    public static int src_icons_pixel_ripplesactive = 0x7f080546;

    public static int src_icons_pixel_sparkles = 0x7f080547;

    public static int src_icons_pixel_sparklesactive = 0x7f080548;

    public static int src_icons_pixel_spheres = 0x7f080549;

    public static int src_icons_pixel_spheresactive = 0x7f08054a;

    public static int src_icons_pixel_splash = 0x7f08054b;

    public static int src_icons_pixel_splashactive = 0x7f08054c;

    public static int src_icons_pixel_spotlight = 0x7f08054d;

    public static int src_icons_pixel_spotlightactive = 0x7f08054e;

    public static int src_icons_pixel_streamtrail = 0x7f08054f;

    public static int src_icons_pixel_streamtrailactive = 0x7f080550;

    public static int src_icons_pixel_strobelight = 0x7f080551;

    public static int src_icons_pixel_strobelightactive = 0x7f080552;

    public static int src_icons_pixel_threedglasses = 0x7f080553;

    public static int src_icons_pixel_threedglassesactive = 0x7f080554;

    public static int src_icons_pixel_trails = 0x7f080555;

    public static int src_icons_pixel_trailsactive = 0x7f080556;

    public static int src_icons_pixelate = 0x7f080557;

    public static int src_icons_reflection = 0x7f080558;

    public static int src_icons_reflectionactive = 0x7f080559;

    public static int src_icons_ripples = 0x7f08055a;

    public static int src_icons_ripplesactive = 0x7f08055b;

    public static int src_icons_rotatevideobutton = 0x7f08055c;

    public static int src_icons_soundoff = 0x7f08055d;

    public static int src_icons_soundon = 0x7f08055e;

    public static int src_icons_sparkles = 0x7f08055f;

    public static int src_icons_sparklesactive = 0x7f080560;

    public static int src_icons_spheres = 0x7f080561;

    public static int src_icons_spheresactive = 0x7f080562;

    public static int src_icons_spotlight = 0x7f080563;

    public static int src_icons_stopicon = 0x7f080564;

    public static int src_icons_streamtrail = 0x7f080565;

    public static int src_icons_trails = 0x7f080566;

    public static int src_icons_trailsactive = 0x7f080567;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0046;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {}

    public static int colormaps = 0x7f110000;

    public static int hubble_image = 0x7f110005;

    public static int keep = 0x7f110006;

    public static int sparkle = 0x7f110007;

    public static int sparkle_glimmer = 0x7f110008;

    public static int watermark = 0x7f110009;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f12001d;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120054;

    public static int com_google_firebase_crashlytics_version_control_info = 0x7f120055;

    public static int default_web_client_id = 0x7f12006a;

    public static int firebase_database_url = 0x7f120070;

    public static int gcm_defaultSenderId = 0x7f120071;

    public static int google_api_key = 0x7f120072;

    public static int google_app_id = 0x7f120073;

    public static int google_crash_reporting_api_key = 0x7f120074;

    public static int google_storage_bucket = 0x7f120075;

    public static int project_id = 0x7f1200f9;

    public static int react_native_dev_server_ip = 0x7f1200fb;
  }

  public static final class style {
    private style() {}

    public static int AppAlertDialog = 0x7f13000d;

    public static int AppAlertDialogButton = 0x7f13000e;

    public static int AppTheme = 0x7f13000f;

    public static int Theme_App_SplashScreen = 0x7f13025c;
  }
}
