package com.garleza.extrazoom;

interface IServiceMovingStuffListener {
	void clickedOnMovingStuff();
	void longClickedOnMovingStuff(int x, int y, int width, int height);
}
