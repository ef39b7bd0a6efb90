package com.example.sinvoicedemo;

/**
 * 资源管理类
 */

public final class R {
	
	public final static class string {
		
		public final static int info = 2131362023;
		
		public final static int init_str = 2131362024;
		
		public final static int input_char = 2131362025;
		
		/**
		 * 设置菜单
		 */
		public final static int menu_settings = 2131362184;
	}
	
	public final static class drawable {
		
		/**
		 * APP图标
		 */
		public final static int ic_launcher = 2130837724;
		
		public final static int ic_lock_alarm = 2130837725;
		
		public final static int kgd_puk_interrupt_popupwindow_onebutton = 2130837748;
	}
}
