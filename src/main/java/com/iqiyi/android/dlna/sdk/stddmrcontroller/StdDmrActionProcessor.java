/*
 * Runs one UPnP control action on a standard media renderer and reports the outcome as an
 * ActionResult. doAction checks the device, action data, service tag, service, action and
 * arguments in turn, stopping at the first failure with its own error code; otherwise it posts the
 * action and builds the result from the reply.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionContent;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.ACTION_ARGUMENT;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * DMR device action processor
 * 
 */
public class StdDmrActionProcessor {

	private StdDmrActionProcessor() {

	}

	/**
	 * Checks follow the nesting order, so a null actionData reports 10003 before the service tag
	 * is looked at, even though 10002 is numbered lower.
	 */
	protected static ActionResult doAction(final Device targetDeivce, final ActionContent actionData) {
		ActionResult ret;

		// check targetDeivce null and targetDeivce type
		if (!Util.isStdDmrDevice(targetDeivce)) {

			ret = new ActionResult(10001, (null == targetDeivce ? "targetDeivce is null." : "targetDeivce is not StdDmrDevice."));

		} else {

			// check actionDataSpec null
			if (null == actionData || null == actionData.getAction()) {
				ret = new ActionResult(10003, (null == actionData ? "actionData is null." : "actionData.getAction() is null."));
			} else {

				// get action spec
				ACTION action = actionData.getAction();
				String serviceTag = action.getServiceTag();

				// check serviceTag null
				if (Util.isEmpty(serviceTag)) {
					ret = new ActionResult(10002, "serviceTag is null.");
				} else {

					// get service
					Service service = targetDeivce.getService(serviceTag);
					// check it null
					if (null == service) {

						ret = new ActionResult(10004, (new StringBuilder("Service unavailable:").append(action.getServiceTag()).toString()));
					} else {

						// get action by action spec
						Action dmrAction = service.getAction(action.getActionTag());

						// check it null
						if (null == dmrAction) {

							ret = new ActionResult(10005, (new StringBuilder("Service action:").append(action.getActionTag()).toString()));
						}

						else {

							HashSet<ACTION_ARGUMENT> requestArguments = action.getArguments();

							// Only arguments named by the action spec are copied, so extra entries
							// in argumentValues are ignored; an action with no arguments goes
							// straight to posting.
							if (null != requestArguments && !requestArguments.isEmpty()) {
								// action need arguments

								Hashtable<ACTION_ARGUMENT, String> argumentValues = actionData.getArgumentValues();
								// argumentValues can't be null
								if (null == argumentValues || argumentValues.isEmpty()) {

									ret = new ActionResult(10012, "Need Argument Values but None.");
									// Returning here skips postControlAction, so nothing is sent
									// to the device.
									return ret;
								} else {

									Iterator<ACTION_ARGUMENT> it = requestArguments.iterator();

									while (it.hasNext()) {
										ACTION_ARGUMENT key = it.next();

										// HashSet order is not fixed, so earlier arguments may
										// already be set on dmrAction when a missing one ends the
										// loop; spec {A,B} with values {A} gives 10012 "Missing
										// Argument:B".
										if (!argumentValues.containsKey(key)) {
											// miss argument
											ret = new ActionResult(10012, (new StringBuilder("Missing Argument:").append(key.name())).toString());
											return ret;
										} else {
											// set argument value into action
											// instanse

											dmrAction.setArgumentValue(key.name(), argumentValues.get(key));
										}

									}
								}
							}

							// do action
							boolean result = dmrAction.postControlAction();

							if (!result) {

								// On a failed post the error comes from the UPnP action itself,
								// not from a local code.
								ret = dmrAction.getFailedResult();

							} else if (null == action.getReturnArgument()) {

								// With no declared return argument a successful post is enough;
								// otherwise ACTION.checkResult judges the returned value.
								ret = ActionResult.SUCCESS;

							} else {

								// get return value
								String returnValue = dmrAction.getArgumentValue(action.getReturnArgument().name());

								// check return value
								ret = ACTION.checkResult(action, returnValue);
							}
						}
					}
				}
			}
		}

		return ret;
	}

}
