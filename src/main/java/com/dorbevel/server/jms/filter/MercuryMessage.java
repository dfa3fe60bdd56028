/*
 * Resolves selector field names to a FormatField type descriptor and a FieldAccess value reader,
 * using two static Hashtables shared by every instance. The static block fills both tables with
 * the JMS header names and the JMSX property names. Other names that do not start with "JMS" count
 * as application properties and are added to both tables the first time they are looked up.
 * Unknown names that start with "JMS" are rejected: lookupField returns null and getFieldAccess
 * throws UnsupportedFieldException. The constructor refuses to create an instance if the static
 * setup did not finish.
 */
package com.dorbevel.server.jms.filter;

import java.util.Hashtable;

public class MercuryMessage implements MessageFormat {
	private String formatName;
	/**
	 * One descriptor shared by every property entry, both the JMSX names and any application
	 * property added later.
	 */
	private static FormatField prop_ff;
	private static Hashtable format_ht;
	private static Hashtable access_ht;
	/**
	 * Becomes true only after both tables are fully built; if a FormatField constructor throws, it
	 * stays false.
	 */
	static boolean init = false;

	// the second FormatField argument is the field's type code
	static {
		try {
			FormatField deliveryMode_ff =
				new FormatField("JMSDeliveryMode", 3);
			FormatField priority_ff =
				new FormatField("JMSPriority", 2);
			FormatField messageID_ff =
				new FormatField("JMSMessageID", 3);
			FormatField timestamp_ff =
				new FormatField("JMSTimestamp", 4);
			FormatField corrID_ff =
				new FormatField("JMSCorrelationID", 3);
			FormatField type_ff =
				new FormatField("JMSType", 3);
			prop_ff = new FormatField("JMSProp", 7);

			access_ht = new Hashtable();
			access_ht.put(
				"JMSDeliveryMode",
				new DeliveryMode_fa());
			access_ht.put("JMSPriority", new Priority_fa());
			access_ht.put("JMSMessageID", new MessageID_fa());
			access_ht.put("JMSTimestamp", new Timestamp_fa());
			access_ht.put("JMSCorrelationID", new CorrID_fa());
			access_ht.put("JMSType", new Type_fa());
			// JMSX names have no dedicated accessor and are read as ordinary message properties
			// under their own names.
			access_ht.put("JMSXUserID", new Prop_fa("JMSXUserID"));
			access_ht.put("JMSXAppID", new Prop_fa("JMSXAppID"));
			access_ht.put("JMSXDeliveryCount", new Prop_fa("JMSXDeliveryCount"));
			access_ht.put("JMSXGroupID", new Prop_fa("JMSXGroupID"));
			access_ht.put("JMSXGroupSeq", new Prop_fa("JMSXGroupSeq"));
			access_ht.put("JMSXProducerTXID", new Prop_fa("JMSXProducerTXID"));
			access_ht.put("JMSXConsumerTXID", new Prop_fa("JMSXConsumerTXID"));
			access_ht.put("JMSXRcvTimestamp", new Prop_fa("JMSXRcvTimestamp"));
			access_ht.put("JMSXState", new Prop_fa("JMSXState"));

			format_ht = new Hashtable();
			format_ht.put(
				"JMSDeliveryMode",
				deliveryMode_ff);
			format_ht.put("JMSPriority", priority_ff);
			format_ht.put("JMSMessageID", messageID_ff);
			format_ht.put("JMSTimestamp", timestamp_ff);
			format_ht.put("JMSCorrelationID", corrID_ff);
			format_ht.put("JMSType", type_ff);
			format_ht.put("JMSXUserID", prop_ff);
			format_ht.put("JMSXAppID", prop_ff);
			format_ht.put("JMSXDeliveryCount", prop_ff);
			format_ht.put("JMSXGroupID", prop_ff);
			format_ht.put("JMSXGroupSeq", prop_ff);
			format_ht.put("JMSXProducerTXID", prop_ff);
			format_ht.put("JMSXConsumerTXID", prop_ff);
			format_ht.put("JMSXRcvTimestamp", prop_ff);
			format_ht.put("JMSXState", prop_ff);
			init = true;

		} catch (AssertException assEx) {
			// The failure is only printed and the class still loads; because init stays false,
			// every later constructor call throws.
			assEx.printStackTrace();
		}
	}

	public MercuryMessage(String name) throws AssertException {
		if (init == false)
			throw new AssertException("static initializers failed",null);

		formatName = name;
		if (name == null)
			throw new AssertException("null name",null);
	}

	/**
	 * Lookup order: the cached table first, then rejection of unknown "JMS" names, then a new
	 * property accessor that is cached. For example, "color" creates a Prop_fa that later calls
	 * reuse, and "JMSFoo" throws.
	 */
	public FieldAccess getFieldAccess(String name)
		throws NoSuchFieldException, UnsupportedFieldException {
		// The exception message is built from the name, so a null name produces "null does not
		// exist".
		if (name == null)
			throw new NoSuchFieldException(name);

		FieldAccess ret = null;
		ret = (FieldAccess) access_ht.get(name);
		if (ret != null)
			return ret;

		if (name.startsWith("JMS"))
			throw new UnsupportedFieldException(name);

		ret = new Prop_fa(name);
		// Caching here changes the shared static table, so every instance sees the new accessor.
		access_ht.put(name, ret);

		return ret;
	}

	/**
	 * Follows the same rules as getFieldAccess but returns null on failure, e.g. "JMSFoo" gives
	 * null, while "color" gives prop_ff and is cached.
	 */
	public FormatField lookupField(String fieldName) {
		if (fieldName == null)
			return null;

		FormatField ff = null;
		ff = (FormatField) format_ht.get(fieldName);
		if (ff != null)
			return ff;

		if (fieldName.startsWith("JMS"))
			return null;

		format_ht.put(fieldName, prop_ff);

		return prop_ff;
	}
}
