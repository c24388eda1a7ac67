package com.fentanex.multiplication_table;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f030001;
		public static final int caption=0x7f030002;
		public static final int learn=0x7f030015;
		public static final int repeat=0x7f030019;
		public static final int test=0x7f030020;
		public static final int for2=0x7f03000b;
		public static final int for3=0x7f03000c;
		public static final int for4=0x7f03000d;
		public static final int for5=0x7f03000e;
		public static final int for6=0x7f03000f;
		public static final int for7=0x7f030010;
		public static final int for8=0x7f030011;
		public static final int for9=0x7f030012;
		public static final int to2=0x7f030023;
		public static final int to3=0x7f030024;
		public static final int to4=0x7f030025;
		public static final int to5=0x7f030026;
		public static final int to6=0x7f030027;
		public static final int to7=0x7f030028;
		public static final int to8=0x7f030029;
		public static final int to9=0x7f03002a;
		public static final int complex=0x7f030003;
		
		public static final int cont=0x7f030006;
		public static final int no=0x7f030017;
		public static final int yes=0x7f03002b;
		
		public static final int sec=0x7f03001b;
		public static final int incomplete=0x7f030013;
		public static final int till=0x7f030021;
		public static final int incorrect=0x7f030014;
		public static final int correct=0x7f030007;
		public static final int ansdur=0x7f030000;
		public static final int sh2=0x7f03001e;
		public static final int sh1=0x7f03001d;
		public static final int sh0=0x7f03001c;
		public static final int percent=0x7f030018;
		
		public static final int yn1 = 0x7f03002c;
		public static final int yn2 = 0x7f03002d;

		public static final int results = 0x7f03001a;
		public static final int errs = 0x7f03000a;
		public static final int time = 0x7f030022;
		public static final int start = 0x7f03001f;
		
		public static final int muldivby = 0x7f030016;
		public static final int confirm = 0x7f030004;
		public static final int confirm2 = 0x7f030005;

		public static final int err = 0x7f030008;
		public static final int err2 = 0x7f030009;
    }
}
