/*
 * Holds the app's fixed values: version parts, a log tag, the namespace that WebService puts on
 * every header element, a request code, window ids, tag values for bet choices and numeric codes
 * for bet types. Versao builds the version label from the build number alone.
 */
package com.ixravia.betmobile.util;

public class constantes {
	
	//definição de constantes
	public static final int MAJORVERSION = 1;
	public static final int MINORVERSION = 4;
	/**
	 * Of the version parts, only this one is shown to users, through Versao.
	 */
	public static final int BUILDNUMBER = 44;
	public static final String TAG = "TAGBETMOB";
	/**
	 * Every SOAP header element built in WebService uses this namespace.
	 */
	public static final String NAMESPACE = "http://soapservice.example/";
	public static final int REQUEST_GET_DEVICE = 1;
	
	//janelas
	public static final int JAN_LOGIN = 0;
	/**
	 * Window ids, next to JAN_LOGIN, which is 0.
	 */
	public static final int JAN_MAIS_APOSTAS = 2;
	
	//tags de apostas
	public static final int TAG_EXCLUIR = -17;
	/**
	 * The tag values run from 1 to 16 with no gaps, and TAG_EXCLUIR is negative, so it can never
	 * match any of them.
	 */
	public static final int TAG_CASA = 1;
	public static final int TAG_EMP = 2;
	public static final int TAG_FORA = 3;
	public static final int TAG_CM1 = 4;
	public static final int TAG_CM15 = 5;
	public static final int TAG_FM1 = 6;
	public static final int TAG_FM15 = 7;
	public static final int TAG_CE = 8;
	public static final int TAG_CF = 9;
	public static final int TAG_FE = 10;
	public static final int TAG_GM = 11;
	public static final int TAG_DPL = 12;
	public static final int TAG_MAIS25 = 13;
	public static final int TAG_MENOS25 = 14;
	public static final int TAG_AMBOS = 15;
	public static final int TAG_MAIS = 16;
	
	//variaveis para TIPOS DE aposta
	public static final int toIndefinido = 0;
	/**
	 * Bet type codes run from 0 to 70 with no gaps, so each value names exactly one type.
	 */
	public static final int toCasa = 1;
	public static final int toEmp = 2;
	public static final int toFora = 3;
	public static final int toDupla12 = 4;
	public static final int toDupla1x = 5;
	public static final int toDupla2x = 6;	
	/**
	 * Each goal group holds ten Over codes, then ten Under codes, for thresholds 0.5 to 9.5. A
	 * team-1 Over n.5 code is 7 + n and the matching Under code is 17 + n, team 2 adds 20 and the
	 * whole match adds 40, so toGolsJogo_Under35 = 17 + 3 + 40 = 60.
	 */
	public static final int toGolsTime1_Over05 = 7;
	public static final int toGolsTime1_Over15 = 8;
	public static final int toGolsTime1_Over25 = 9;
	public static final int toGolsTime1_Over35 = 10;
	public static final int toGolsTime1_Over45 = 11;
	public static final int toGolsTime1_Over55 = 12;
	public static final int toGolsTime1_Over65 = 13;
	public static final int toGolsTime1_Over75 = 14;
	public static final int toGolsTime1_Over85 = 15;
	public static final int toGolsTime1_Over95 = 16;
	public static final int toGolsTime1_Under05 = 17;
	public static final int toGolsTime1_Under15 = 18;
	public static final int toGolsTime1_Under25 = 19;
	public static final int toGolsTime1_Under35 = 20;
	public static final int toGolsTime1_Under45 = 21;
	public static final int toGolsTime1_Under55 = 22;
	public static final int toGolsTime1_Under65 = 23;
	public static final int toGolsTime1_Under75 = 24;
	public static final int toGolsTime1_Under85 = 25;
	public static final int toGolsTime1_Under95 = 26;
	public static final int toGolsTime2_Over05 = 27;
	public static final int toGolsTime2_Over15 = 28;
	public static final int toGolsTime2_Over25 = 29;
	public static final int toGolsTime2_Over35 = 30;
	public static final int toGolsTime2_Over45 = 31;
	public static final int toGolsTime2_Over55 = 32;
	public static final int toGolsTime2_Over65 = 33;
	public static final int toGolsTime2_Over75 = 34;
	public static final int toGolsTime2_Over85 = 35;
	public static final int toGolsTime2_Over95 = 36;
	public static final int toGolsTime2_Under05 = 37;
	public static final int toGolsTime2_Under15 = 38;
	public static final int toGolsTime2_Under25 = 39;
	public static final int toGolsTime2_Under35 = 40;
	public static final int toGolsTime2_Under45 = 41;
	public static final int toGolsTime2_Under55 = 42;
	public static final int toGolsTime2_Under65 = 43;
	public static final int toGolsTime2_Under75 = 44;
	public static final int toGolsTime2_Under85 = 45;
	public static final int toGolsTime2_Under95 = 46;
	public static final int toGolsJogo_Over05 = 47;
	public static final int toGolsJogo_Over15 = 48;
	public static final int toGolsJogo_Over25 = 49;
	public static final int toGolsJogo_Over35 = 50;
	public static final int toGolsJogo_Over45 = 51;
	public static final int toGolsJogo_Over55 = 52;
	public static final int toGolsJogo_Over65 = 53;
	public static final int toGolsJogo_Over75 = 54;
	public static final int toGolsJogo_Over85 = 55;
	public static final int toGolsJogo_Over95 = 56;
	public static final int toGolsJogo_Under05 = 57;
	public static final int toGolsJogo_Under15 = 58;
	public static final int toGolsJogo_Under25 = 59;
	public static final int toGolsJogo_Under35 = 60;
	public static final int toGolsJogo_Under45 = 61;
	public static final int toGolsJogo_Under55 = 62;
	public static final int toGolsJogo_Under65 = 63;
	public static final int toGolsJogo_Under75 = 64;
	public static final int toGolsJogo_Under85 = 65;
	public static final int toGolsJogo_Under95 = 66;
	/**
	 * The handicap and both-teams codes come right after the last goal code, 66.
	 */
	public static final int toHandiCapCasa_Menos1 = 67;
	public static final int toHandiCapFora_Menos1 = 68;
	public static final int toAmbasSim = 69;
	public static final int toAmbasNao = 70;

	/**
	 * Ignores MAJORVERSION and MINORVERSION, so with BUILDNUMBER at 44 it returns "v44".
	 */
	public static String Versao() {
		//apenas para mostrar a versao do app
		return "v" + Integer.toString(BUILDNUMBER); 
	}
	
}
