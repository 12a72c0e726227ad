/*
 * Keeps app-wide mutable state in public static fields: session and option flags, the logged-in
 * user's id, level, login and balance, the chosen sport, printer settings and the current ticket.
 * Any code can read or reassign them directly, and values last until reassigned.
 */
package com.ixravia.betmobile.util;

import com.ixravia.betmobile.BuildConfig;
import com.ixravia.betmobile.entidades.Bilhetes;

public class variaveis {

	public static boolean Autenticou = false;
	public static boolean senhaCaixa = false;
	public static boolean cadClientes = false;
	public static boolean manterConectado = false;
	public static boolean imprimirCampeonatos = false;
	public static boolean mostrarLogoTimes = false;
	public static boolean compartilharImagem = false;
	public static int UsrId;
	public static int UsrNivel;
	public static String UsrLogin = "";
	public static int EsporteId = 1;
	public static String Esporte = "";
	public static boolean JanLoginAberta = false;
	public static String UsrSenha;
	public static double SaldoAtual = 0;
	/**
	 * Set once, when the class loads, from the build configuration flag rather than at runtime.
	 */
	public static boolean mobile = BuildConfig.MOBILE;
	public static boolean usaMiniImpressora = false;
	public static String ultCodAposta = "";
	public static String android_id;
	public static String usrToken = "tkteste";
	public static String ultLogin = "";
	public static String macImpressora;
	public static Bilhetes bilhete;
	public static int debug = 0;

	public static impressoraBluetooth imp;
}
