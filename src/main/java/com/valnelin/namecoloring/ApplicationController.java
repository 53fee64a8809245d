package com.valnelin.namecoloring;

import android.app.Application;

import com.d.a.a.a.b.b;
import com.d.a.b.a.d;
import com.d.a.b.c_2;
import com.d.a.b.d.a;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.d.a.c.e;
import com.valnelin.numbercoloring.R;

public class ApplicationController extends Application {

	public static final String TAG = "ApplicationController";

	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		e.a(getApplicationContext(), "UniversalImageLoader/Cache");
		c_2 defaultOptions = new c_2.a().b(R.drawable.dexatiicon).d(R.drawable.dexatiicon).b(false).a(false).a(d.EXACTLY).a();
		d_2.a().a(new e_2.a(getApplicationContext()).a(5).b(4).a().a(new com.d.a.a.b.a.d())
				.a(new com.d.a.a.b.a.b(10 * 1024 * 1024)).a(new a(getApplicationContext(), 5 * 1000, 20 * 1000)).a(new b()).a(defaultOptions).b());
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
