/*
 * Schedules the DataPullManager singleton on its shared timer to run at once and then every 10
 * seconds (10 * 1000 = 10000 ms). It then sleeps for 5 minutes (300 * 1000 ms) and cancels the
 * timer.
 */
package com.ibm.rcl.data.pull;

public class ThreadTester {

	

	public static void main(String[] args) {
		int time_between_thread_inSeconds = 10;
		int time_for_whole_conversion_inSeconds = 5 * 60;
			DataPullManager dpm = DataPullManager.getInstance();
			DataPullManager.getMytimer().schedule(dpm, 0,time_between_thread_inSeconds*1000);

		
		try {
			Thread.sleep(time_for_whole_conversion_inSeconds*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
		DataPullManager.getMytimer().cancel();
		System.out.println("Manager : I am done");

	}

}
