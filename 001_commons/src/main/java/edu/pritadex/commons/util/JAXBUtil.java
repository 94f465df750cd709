package edu.pritadex.commons.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.MarshalException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.SchemaOutputResolver;
import jakarta.xml.bind.UnmarshalException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

public class JAXBUtil {
	
	
	/** reads xml data from a specified file */
	public static final <T extends JAXBSerializable> T readXML(File xml, Class<T> objectClass) throws UnmarshalException, JAXBException {
		// A new context is built on every call, so each call pays the setup cost.
		JAXBContext jc = JAXBContext.newInstance( objectClass );
        Unmarshaller u = jc.createUnmarshaller();  
        // Unchecked cast. A root element bound to another class fails with ClassCastException at
        // the caller.
        return (T)u.unmarshal(xml);
	}

	/** reads xml data from a specified input stream */
	public static final <T extends JAXBSerializable> T readXML(InputStream in, Class<T> objectClass) throws UnmarshalException, JAXBException {
		// The parser reads the raw bytes and honours the encoding declared in the XML.
		JAXBContext jc = JAXBContext.newInstance( objectClass );
        Unmarshaller u = jc.createUnmarshaller();
        return (T)u.unmarshal(in);
	}
	
	/** reads xml data from a specified reader */
	public static final <T extends JAXBSerializable> T readXML(Reader in, Class<T> objectClass) throws UnmarshalException, JAXBException {
        JAXBContext jc = JAXBContext.newInstance( objectClass );
        Unmarshaller u = jc.createUnmarshaller();  
        return (T)u.unmarshal(in);
	}
	
	/** writes xml from a specified object to a file */
	public static final <T extends JAXBSerializable> void writeXML(T object, File xml) throws MarshalException, JAXBException {
        // Uses the runtime class, so subclass fields are marshalled as well.
        JAXBContext context = JAXBContext.newInstance(object.getClass());
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(object, xml);
	}
	
	/** writes xml from a specified object to an outputstream */
	public static final <T extends JAXBSerializable> void writeXML(OutputStream out, T object) throws MarshalException, JAXBException {
		// The writer encodes with the platform default charset.
		writeXML(new OutputStreamWriter(out), object);
	}
	
	/** writes xml from a specified object to a writer */
	public static final <T extends JAXBSerializable> void writeXML(Writer out, T object) throws MarshalException, JAXBException {
        JAXBContext context = JAXBContext.newInstance(object.getClass());
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(object, out);
	}
	
	/** writes the xml schema of the specified classes to a writer */
	public static final <T extends JAXBSerializable> void writeXSD(final Writer out, Class<T>... objectClasses) throws IOException, JAXBException {
        JAXBContext context = JAXBContext.newInstance(objectClasses);
        // If the classes span several namespaces, every schema document is written to the same
        // writer in turn.
        context.generateSchema(new SchemaOutputResolver() {
			public Result createOutput(String namespaceURI, String suggestedFileName) throws IOException {				
				Result result = new StreamResult(out);
				((StreamResult)result).setSystemId(suggestedFileName);
				return result;	
			}
		});
	}

}
