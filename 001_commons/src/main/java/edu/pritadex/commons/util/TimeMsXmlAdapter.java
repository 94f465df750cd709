/*
 * Converts between date-time strings in XML and epoch-millisecond Long values through
 * DateTimeUtil. It parses on unmarshal and writes high-precision ISO text on marshal.
 */
package edu.pritadex.commons.util;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XmlAdapter between XSD string and Java number value
 * 
 */
public class TimeMsXmlAdapter extends XmlAdapter<String, Long>
{

    @Override
    public Long unmarshal(String v) throws Exception
    {
	return DateTimeUtil.parseDateTime(v).getTimeInMillis();
    }

    @Override
    public String marshal(Long v) throws Exception
    {
	return DateTimeUtil.formatDateTimeISOHighPrecision(v.longValue());
    }
}
