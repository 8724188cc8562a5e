package com.garleza.calc.workers;

import com.garleza.calc.fragments.FragmentCalc;

import java.text.DecimalFormat;

import org.javia.arity.Symbols;

/**
 * Runs expression evaluation on a worker thread. Results come back through the handler: what=0
 * carries the formatted string, what=1 carries the exception.
 */
public class Calculator{

	private InternalCalculatorThread thread=new InternalCalculatorThread();

	FragmentCalc.ThreadUiHandler threadUiHandler;
	
	
	public Calculator(FragmentCalc.ThreadUiHandler threadUiHandler){
		this.threadUiHandler=threadUiHandler;
		thread=new InternalCalculatorThread();
		// The worker starts here and blocks in goWait until the first calc request.
		thread.start();
	}
	
	/**
	 * Demande de lancement d'un calcul 
	 * @param expression l'expression a evaluer
	 * 
	 */
	public void calc(String expression){
		// Hands the expression to the worker thread; the result arrives later through
		// threadUiHandler.
		thread.askCalc(expression);
	}
	
	/**
	 * Ends the worker thread; to be called when the screen that owns this calculator is destroyed.
	 */
	public void terminate(){
		thread.terminate();
	}
	
	/**
	 * Thread interne qui effectue le calcul lui meme
	 *
	 */
	private class InternalCalculatorThread extends Thread{
		
		private final Symbols calculator=new Symbols();

		private boolean running=true;
		
		private final Object lockObject=new Object();
		
		private boolean waiting=false;
		
		private String expression=null;
		
		/**
		 * Demande pour le Thread de passer en mode calcul
		 * @param expression
		 */
		private void askCalc(String expression){
			// Kept under the lock until the worker takes it, whether it is waiting or still computing.
			synchronized(lockObject){
				this.expression=expression;
				waiting=true;
				lockObject.notify();
			}
		}
		
		/**
		 * Ends the loop of run, waking the thread if it waits for a request.
		 */
		private void terminate(){
			synchronized(lockObject){
				running=false;
				lockObject.notify();
			}
		}
		
		/**
		 * Methode effectuant reellement le calcul
		 */
		private void calc(){
			try{
				double result=calculator.eval(expression);
				// "#.##" keeps at most two decimals and drops trailing zeros, so 2.5 gives "2.5"
				// and 1/3 gives "0.33".
				DecimalFormat myFormatter = new DecimalFormat("#.##");
				String resultAsString = myFormatter.format(result);
				// Exponent output such as "1E10" is rebuilt in plain digits by formatResult.
				if(resultAsString.contains("E")){
					resultAsString=formatResult(result);
				}
				// DecimalFormat follows the locale separator, so a comma becomes a point.
				resultAsString=resultAsString.replace(',', '.');
				if(resultAsString.endsWith(".00")){
					int end=resultAsString.indexOf(".00");
					if(end> 0){
						resultAsString = resultAsString.substring(0, end);
					}
				}
				threadUiHandler.sendMessage(threadUiHandler.obtainMessage(0,resultAsString));
			}catch(Exception e){
				e.printStackTrace();
				threadUiHandler.sendMessage(threadUiHandler.obtainMessage(1,e));
			}
		}
		
		/**
		 * Builds plain digits from String.valueOf(d). For 1.5E10, sciDecimal is "5" and exp is 10,
		 * giving "15" plus nine zeros. For 1.5E-5 the result is "0.000015".
		 */
		private String formatResult(double d){
			String javaString = String.valueOf(d);
			StringBuffer sb = new StringBuffer();
			String formatted = "";
			int indexOfE = javaString.indexOf("E");
			if (indexOfE == -1) {
				int point = javaString.indexOf(".");
				formatted = javaString.substring(0, point);
				String afterVirgule = javaString.substring(point);
				// Keeps the point and at most six digits after it.
				if (afterVirgule.length() > 8) {
					afterVirgule = afterVirgule.substring(0, 7);
				}
				if (!afterVirgule.equals(".0")) {
					formatted += afterVirgule;
				}
			} else {
				if (d > 1) {
					int exp = Integer.parseInt(javaString.substring(indexOfE+1));
					// Takes the digits between "d." and "E", which assumes one digit before the
					// point.
					String sciDecimal = javaString.substring(2, indexOfE);

					int sciDecimalLength = sciDecimal.length(); // Length without
					// Math.points
					// reformat for beautiful nums
					if (exp == sciDecimalLength) {
						sb.append(javaString.charAt(0));
						sb.append(sciDecimal);
					} else if (exp > sciDecimalLength) {
						sb.append(javaString.charAt(0));
						sb.append(sciDecimal);
						for (int i = 0; i < exp - sciDecimalLength; i++) {
							sb.append('0');
						}
					} else if (exp < sciDecimalLength) {
						sb.append(javaString.charAt(0));
						sb.append(sciDecimal.substring(0, exp));
						sb.append('.');
						for (int i = exp; i < sciDecimalLength; i++) {
							sb.append(sciDecimal.charAt(i));
						}
					}
					formatted=sb.toString();
				}else{
					
					String s=String.valueOf(d);
					// Skips the "E" and the character after it, so "E-5" yields 5.
					int nbOfZero=(s.indexOf("E")+1)+1;
					String tmp = s.substring(nbOfZero);
					nbOfZero=Integer.valueOf(tmp);
					String res="";
					s.substring(0, s.indexOf("."));
					for(int i=0;i<nbOfZero-1;i++){
						res+="0";
					}
					s=s.replace(".","");
					int e=s.indexOf("E");
					s=s.substring(0,e);
					formatted="0.";
					for(char c:res.toCharArray()){
						if(c=='0'){
							formatted+="0";
						}
					}
					if(formatted.length()>8){
							formatted+=s.charAt(0);
					}else{
							int old=formatted.length();
							formatted+=s;
							formatted=formatted.substring(0, old+2);
					}
				}
			}
			
			
			return formatted;
		}
		
		/**
		 * Methode qui a l'image du run ne s'execute pas tout de suite
		 */
		@Override
		public void run(){
			while(running){
				// Le thread se bloque tout seul
				// Apres chaque int il se met en mode wait
				goWait();
				// Lance le calcul 
				if(running){
					calc();
				}
			}
		}
		
		/**
		 * Met le thread en mode wait()
		 */
		private void goWait(){
			synchronized(lockObject){
				try {
					// waiting flags a request not yet taken by the worker; terminate also ends the wait.
					while(!waiting && running){
						lockObject.wait();
					}
					waiting=false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			}
		}
	}
	


	

}
