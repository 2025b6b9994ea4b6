package com.nhn.android.display;

 /**
 * density 에 따라 변환된 pixel 값을 얻어오기 위한 클래스
 */
public class DisplayScale 
{
	/** 화면의 가로 Resolution */
	public static int screenWidth = 0;
	/** 화면의 세로 Resolution */
	public static int screenHeight = 0;
	
	public static int referenceDpi = 240;
	/** 현재 디바이스의 dpi 값 */
	public static int currentDpi = 0;
	

	/**
	 * 입력한 pixel 값에 density 를 곱한 값을 돌려준다.
	 * @param pixel 요소의 크기를 pixel 단위로 입력
	 * @return density 를 곱해 변환된 pixel
	 */
	public static int scale(float pixel) 
	{
		// The cast truncates toward zero. With density 1.5, 0.5 gives 0 and is raised to 1, while
		// 3 gives 4. Negative input is never raised.
		int scaled = (int)(density * pixel);
		
		// 원본 값이 양수인데 int 변환 결과가 0 이면 강제로 1px로 설정
		if ( 0 < pixel )
			return scaled == 0 ? 1 : scaled;
		
		return scaled;
	}
	
	/** density 값 */
	public static float density = 1.5f;
}
