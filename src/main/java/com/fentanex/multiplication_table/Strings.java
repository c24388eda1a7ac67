/*
 * Holds the app's user-facing text in public static fields, copied from Android string resources
 * by init, which MainActivity calls in onCreate; screens read fields such as muldivby directly.
 * Every field stays null until init runs, and each later call reloads all of them from the
 * Resources it is given.
 */
package com.fentanex.multiplication_table;

import android.content.res.Resources;

public class Strings {
	/**
	 * Each lookup uses Resources.getString, which throws Resources.NotFoundException for an id
	 * that is not in the app's resources. If a lookup throws, the fields assigned before it keep
	 * their new values and the rest keep their old ones.
	 */
	public static void init(final Resources res_) {
		caption = res_.getString(R.string.caption);
		learn = res_.getString(R.string.learn);
		repeat = res_.getString(R.string.repeat);
		test = res_.getString(R.string.test);
		
		// The for and to entries are read by explicit field name, so adding a number needs a line
		// here, an id in R.string and a field below.
		for2 = res_.getString(R.string.for2);
		for3 = res_.getString(R.string.for3);
		for4 = res_.getString(R.string.for4);
		for5 = res_.getString(R.string.for5);
		for6 = res_.getString(R.string.for6);
		for7 = res_.getString(R.string.for7);
		for8 = res_.getString(R.string.for8);
		for9 = res_.getString(R.string.for9);
		
		to2 = res_.getString(R.string.to2);
		to3 = res_.getString(R.string.to3);
		to4 = res_.getString(R.string.to4);
		to5 = res_.getString(R.string.to5);
		to6 = res_.getString(R.string.to6);
		to7 = res_.getString(R.string.to7);
		to8 = res_.getString(R.string.to8);
		to9 = res_.getString(R.string.to9);
		
		complex = res_.getString(R.string.complex);
		cont = res_.getString(R.string.cont);
		
		start = res_.getString(R.string.start);
		results = res_.getString(R.string.results);
		
		yes = res_.getString(R.string.yes);
		no = res_.getString(R.string.no);
		
		// These lines are independent of each other; loading order matters only for which fields
		// are already set if a lookup throws.
		yn1 = res_.getString(R.string.yn1);
		yn2 = res_.getString(R.string.yn2);
		confirm = res_.getString(R.string.confirm);
		confirm2 = res_.getString(R.string.confirm2);
		
		errs = res_.getString(R.string.errs);
		time = res_.getString(R.string.time);
		sec = res_.getString(R.string.sec);
		muldivby = res_.getString(R.string.muldivby);
		incomplete = res_.getString(R.string.incomplete);
		till = res_.getString(R.string.till);
		correct = res_.getString(R.string.correct);
		incorrect = res_.getString(R.string.incorrect);
		
		ansdur = res_.getString(R.string.ansdur);
		sh2 = res_.getString(R.string.sh2);
		sh1 = res_.getString(R.string.sh1);
		sh0 = res_.getString(R.string.sh0);
		percent = res_.getString(R.string.percent);
		
		// err2 is loaded before err, although err is declared first below; as above, the order
		// matters only when a lookup fails.
		err2 = res_.getString(R.string.err2);
		err = res_.getString(R.string.err);
	}
	/**
	 * The fields are public and not final, so any code can replace a string after init, and the
	 * next init call overwrites it again.
	 */
	public static String caption;
	public static String learn;
	public static String repeat;
	public static String test;
	
	public static String for2;
	public static String for3;
	public static String for4;
	public static String for5;
	public static String for6;
	public static String for7;
	public static String for8;
	public static String for9;
	
	public static String to2;
	public static String to3;
	public static String to4;
	public static String to5;
	public static String to6;
	public static String to7;
	public static String to8;
	public static String to9;
	
	public static String complex;
	public static String cont;
	
	public static String start;
	public static String results;
	
	public static String yes;
	public static String no;
	
	public static String yn1;
	public static String yn2;
	
	public static String err;

	public static String errs;
	public static String time;
	public static String sec;
	public static String muldivby;
	public static String incomplete;
	public static String till;
	public static String correct;
	public static String incorrect;
	
	public static String ansdur;
	public static String sh2;
	public static String sh1;
	public static String sh0;
	public static String percent;
	
	public static String confirm;
	public static String confirm2;
	
	public static String err2;
}
