package com.garleza.extrazoom;

import com.garleza.extrazoom.IServiceMovingStuffListener;

interface IServiceMovingStuff {
	void startMoving();
	void stopMoving();
	boolean isMoving();
	void registerServiceMovingStuffListener(IServiceMovingStuffListener listener);
	void unregisterServiceMovingStuffListener(IServiceMovingStuffListener listener);
	void refreshMovingStuff();
}
