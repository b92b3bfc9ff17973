/*
 * A mutable record for one fuel entry. OType is the key OilList searches on, and name is its
 * display text, both starting as "". The four amount, settled, balance and progress strings start
 * as null, are package-private and are reached through their getters and setters.
 */
package com.obsalia.ylyk.global;

public class OilBean {
	
	 public String OType = "";
	    public String name = "";

		String amount; // 加油金额
		String AmountSettled; // 已结算金额
		String balance; // 余额
		String Limitation; // 进度

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getAmountSettled() {
			return AmountSettled;
		}

		public void setAmountSettled(String AmountSettled) {
			this.AmountSettled = AmountSettled;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public String getLimitation() {
			return Limitation;
		}

		public void setLimitation(String Limitation) {
			this.Limitation = Limitation;
		}
		
	    
	    public String getOType() {
			return OType;
		}

		public void setOType(String oType) {
			OType = oType;
		}


	    public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

}
