/*
 * Camera screen that reuses AbsCameraOnlyActivity with its submitData step left empty.
 */
package com.brinevan.logistics.plugin.activity;

import com.brinevan.logistics.activity.AbsCameraOnlyActivity;

/**照相
 */
public class CameraOnlyActivity extends AbsCameraOnlyActivity {
	
	@Override
	protected void submitData() {
		//do nothing 
	}

}
