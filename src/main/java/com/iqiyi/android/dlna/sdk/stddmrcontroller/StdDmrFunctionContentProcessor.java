/*
 * Turns a JSON command string into a call on the StdDmrController built for a device. The string
 * must be an object whose Flavor is DLNA in any case and whose Content object carries an Action
 * name matching a FUNCTION constant. isStdDmrCommand checks only the flavor, while
 * processFunctionContent parses the text again, picks the controller method by that name, and for
 * commands with arguments pulls their values from Content through FUNCTION.getArgumentValues.
 */
package com.iqiyi.android.dlna.sdk.stddmrcontroller;

import com.iqiyi.android.dlna.sdk.controlpoint.MediaType;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.data.ActionResult;
import com.iqiyi.android.dlna.sdk.stddmrcontroller.enums.FUNCTION;

import java.util.Vector;

import org.cybergarage.upnp.Device;
import org.json.JSONObject;

public class StdDmrFunctionContentProcessor {

	/**
	 * Any parse failure or other Flavor gives false; the Content object is not checked, so
	 * {"Flavor":"dlna"} alone passes.
	 */
	public static boolean isStdDmrCommand(final String functionContent) {
		boolean ret = false;

		// check functionContent not empty
		if (!Util.isEmpty(functionContent)) {

			try {

				JSONObject commandJsonObject = new JSONObject(functionContent);

				if (null != commandJsonObject) {

					if ("DLNA".equalsIgnoreCase(commandJsonObject.optString("Flavor"))) {

						ret = true;
					}
				}

			} catch (Exception e) {

				ret = false;
			}
		}

		return ret;
	}

	public static ActionResult processFunctionContent(final Device targetDeivce, final String functionContent) {
		// 10015 with an empty message is returned for empty input, text that is not a JSON object,
		// a missing Content object or a non-DLNA flavor.
		ActionResult ret = new ActionResult(10015, "");

		// check functionContent not empty
		if (!Util.isEmpty(functionContent)) {
			JSONObject contentJsonElement;
			try {

				// to create JSONObject instance from json string to check the
				// format of funcationContent
				JSONObject commandJsonObject = new JSONObject(functionContent);

				// get flavor and content
				final String flavor = commandJsonObject.optString("Flavor");
				// getJSONObject throws when Content is absent or not an object, which the catch
				// below maps to 10015.
				contentJsonElement = commandJsonObject.getJSONObject("Content");

				// check content json object and flavor is DLNA
				if (null == contentJsonElement || !"DLNA".equalsIgnoreCase(flavor)) {
					return ret;
				}
			} catch (Exception e) {
				return ret;
			}

			// get dlna dmr controller instance
			final StdDmrController stdDmrController = StdDmrControllerFactory.getStdDmrControllerByDevice(targetDeivce);

			// A null controller means the factory could not build one for this device, reported
			// with the same 10001 code StdDmrActionProcessor uses for a bad device.
			if (null == stdDmrController) {
				// can't build dlna dmr controller instance
				// error device
				ret = new ActionResult(10001, "");
			}

			// after get dlna dmr controller instance

			else {

				// get function
				String functionName = contentJsonElement.optString("Action");
				FUNCTION function;
				try {
					// optString yields an empty string when Action is absent, and valueOf throws
					// for that or for any name that is not an exact FUNCTION constant name, giving
					// 10014.
					function = FUNCTION.valueOf(functionName);

				} catch (Exception e) {

					ret = new ActionResult(10014, new StringBuilder("Invalid function name:").append(functionName).toString());
					return ret;

				}

				// get dlna dmr function available from dlna dmr
				// controller instance

				switch (function) {
				case GETMEDIADURATION:
					ret = stdDmrController.getMediaDuration();
					break;

				case GETMEDIAURI:
					ret = stdDmrController.getMediaUri();
					break;

				case GETPOSITION:
					ret = stdDmrController.getPosition();
					break;

				case GETTRANSPORTSTATE:
					ret = stdDmrController.getTransportState();
					break;

				case GETVOLUME:
					ret = stdDmrController.getVolume();
					break;

				case PAUSE:
					ret = stdDmrController.pause();
					break;

				case PLAY:
					ret = stdDmrController.play();
					break;

				case STOP:
					ret = stdDmrController.stop();
					break;

				case PLAYMEDIA: {
					// Values are read by position: the first two go to playMedia unchanged and the
					// third is a media type name converted by Util.
					Vector<String> argumentValues = FUNCTION.getArgumentValues(FUNCTION.PLAYMEDIA, contentJsonElement);

					if (null == argumentValues) {
						ret = ActionResult.buildInvalidArgumentValuesResult("Play Media without Arguments.");
						break;
					}

					MediaType mediaType = Util.getMediaTypeByName(argumentValues.get(2));

					ret = stdDmrController.playMedia(argumentValues.get(0), argumentValues.get(1), mediaType);
				}
					break;
				case PUSHURL: {
					Vector<String> argumentValues = FUNCTION.getArgumentValues(FUNCTION.PUSHURL, contentJsonElement);
					if (null == argumentValues) {
						ret = ActionResult.buildInvalidArgumentValuesResult("Push Url without Arguments.");
						break;
					}

					MediaType mediaType = Util.getMediaTypeByName(argumentValues.get(2));

					ret = stdDmrController.pushUrl(argumentValues.get(0), argumentValues.get(1), mediaType);
				}
					break;

				case SEEK: {
					Vector<String> argumentValues = FUNCTION.getArgumentValues(FUNCTION.SEEK, contentJsonElement);

					if (null == argumentValues) {
						ret = ActionResult.buildInvalidArgumentValuesResult("Seek without Arguments.");
						break;
					}

					String position = argumentValues.get(0);

					// The position arrives as a seconds string and
					// Util.getPositionStringBySecondStr converts it before seek is called.
					ret = stdDmrController.seek(Util.getPositionStringBySecondStr(position));
				}
					break;

				case SETVOLUME: {
					Vector<String> argumentValues = FUNCTION.getArgumentValues(FUNCTION.SETVOLUME, contentJsonElement);

					if (null == argumentValues) {
						ret = ActionResult.buildInvalidArgumentValuesResult("Set Volume without Arguments.");
						break;
					}

					String desiredVolume = argumentValues.get(0);

					ret = stdDmrController.setVolume(Util.getVolumeByStr(desiredVolume));
				}

					break;
				default:

					// Reached for FUNCTION constants that have no case above, reported as 10013.
					ret = new ActionResult(10013, new StringBuilder("Unknow function name:").append(function.name()).toString());

					break;
				}
			}
		}

		return ret;
	}

}
