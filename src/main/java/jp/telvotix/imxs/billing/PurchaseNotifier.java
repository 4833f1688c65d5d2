/*
 * Wraps one purchase-state change as a Runnable. The callback to the owner then runs on whatever
 * thread executes it, not on the thread that created it. Each argument is captured unchanged at
 * construction.
 */
package jp.telvotix.imxs.billing;

class PurchaseNotifier implements Runnable {
	
	private final PurchaseState state;
	private final String signedData;
	private final int index;
    private final long requestId;
    final PurchaseObserver owner;
    private final String signature;
    
	PurchaseNotifier(PurchaseObserver caller,
			PurchaseState state, String signedData, int index, long requestId, String signature) {
		this.owner = caller;
		this.state = state;
		this.signedData = signedData;
		this.index = index;
		this.requestId = requestId;
		this.signature = signature;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		this.owner.onPurchaseStateChange(state, signedData, index, requestId, signature);
	}

}
