package oracle.oc4j.naming;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;

/**
 * Holds one JNDI binding in up to three forms: the plain or resolved value, its serializable form,
 * and its streamed bytes. Missing forms are derived on demand and cached in their fields.
 */
public class ContextBinding
{

    /**
     * Construct a new ContextBinding instance storing the given value.
     * A JNDI Reference is kept as the serializable form of the binding;
     * any other value is kept as the plain value.
     *
     * @param value the object storing a JNDI binding.
     */
    public ContextBinding(Object value)
    {
        // Only a Reference goes into m_serializable, so that getValue resolves it through an
        // object factory on first use. Every other value, including null or a byte array, is
        // returned exactly as given.
        if ( value instanceof Reference )
            m_serializable = (Serializable)value;
        else
            m_value = value;
    }

    /**
     * Construct a new ContextBinding instance from a stream of input
     * data
     *
     * @param input the datastream of input artifacts encoding the binding
     *          value.
     */
    public ContextBinding(DataInput input)
        throws IOException
    {
        // Reads the layout that write(DataOutput, byte[]) produces: an int type, an int length,
        // then exactly that many bytes. A negative length makes the array allocation throw, and a
        // stream that ends early makes readFully throw EOFException.
        int type = input.readInt();
        int length = input.readInt();
        byte[] bytes = new byte[ length ];
        input.readFully( bytes );

        // Any type other than RAW_BYTE_ARRAY is treated as a serialized object, which is only
        // deserialized when first needed.
        if ( type == RAW_BYTE_ARRAY )
            m_value = bytes;
        else
            m_streamedValue = bytes;
    }

    /**
     * Resolve and return the value stored by this binding.
     *
     * @return the resolved value of a JNDI binding; if the binding was
     *      from a Reference, the returned value may have been
     *      resolved by an Object Factory.
     * @throws NamingException if the value is a JNDI Reference instance
     *         that failed to be resolved by an Object Factory.
     */
    public Object getValue()
        throws NamingException
    {
        return getValue( (Name)null, null, null );
    }

    /**
     * Resolve and return the value stored by this binding.
     *
     * @param name the name under which the binding is stored; this is
     *      used to resolve a JNDI Reference.
     * @param context to be passed to Object Factory
     * @param environment to be passed to Object Factory
     * @return the resolved value of a JNDI binding; if the binding was
     *      from a Reference, the returned value may have been
     *      resolved by an Object Factory.
     * @throws NamingException if the value is a JNDI Reference instance
     *         that failed to be resolved by an Object Factory.
     */
    public Object getValue( String name, Context context, Hashtable environment )
        throws NamingException
    {
        return getValue( this.toName(name), context, environment );
    }

    /**
     * Convert a string into a Name instance, so that it can be passed
     * to APIs which expect a Name (getObjectInstance from NamingManager
     * for example).
     *
     * @param name the fully-qualified name of the JNDI value being
     *      resolved.
     * @return the supplied name encoded into a Name, or null if the
     *      name is null.
     */
    private SimpleName toName( String name )
    {
        return (name == null) ? null : new SimpleName(name);
    }

    /**
     * Resolve and return the value stored by this binding.
     *
     * @param name the name under which the binding is stored; this is
     *      used to resolve a JNDI Reference.
     * @param context to be passed to Object Factory
     * @param environment to be passed to Object Factory
     * @return the resolved value of a JNDI binding; if the binding was
     *      from a Reference, the returned value may have been
     *      resolved by an Object Factory.
     * @throws NamingException if the value is a JNDI Reference instance
     *         that failed to be resolved by an Object Factory.
     */
    public Object getValue( Name name, Context context, Hashtable environment )
        throws NamingException
    {
        // m_value doubles as the cache. Once it is set, name, context and environment are ignored,
        // so the first caller's arguments decide how a Reference is resolved.
        if ( m_value != null )
            return m_value;

        // An empty binding, such as one constructed with null, yields null rather than an
        // exception.
        if ( m_streamedValue == null && m_serializable == null )
            return null;

        try
        {
            if ( m_serializable == null )
                m_serializable = deserialize( m_streamedValue );

            // A resolved Reference is cached in m_value while m_serializable keeps the Reference
            // itself, so getSerializable and write still see the Reference form.
            m_value = !( m_serializable instanceof Reference )
                ? m_serializable
                : resolve( m_serializable, name, context, environment );

            return m_value;
        }
        catch ( IOException e )
        {
            // Both deserialization failures are wrapped with the cause attached, so callers only
            // have to handle NamingException.
            NamingException ne = new NamingException("Error deserializing bound value");
            ne.setRootCause( e );
            throw ne;
        }
        catch ( ClassNotFoundException e )
        {
            NamingException ne = new NamingException("Error deserializing bound value");
            ne.setRootCause( e );
            throw ne;
        }
    }

    /**
     * Construct an object from a serialization stream.
     * @param streamedValue the serialized form to convert into an
     *      instance.
     * @throws ClassNotFoundException if the serialization stream
     *      references a class which has no definition.
     * @throws IOException if the stream cannot be pulled simply
     *      from the input stream.
     */
    private Serializable deserialize( byte[] streamedValue )
        throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(streamedValue);
      ObjectInputStream ois = new ObjectInputStream(bais);
      Serializable serializable = (Serializable)ois.readObject();

        return serializable;
    }

    /**
     * Convert the supplied Reference instance into an instance through
     * NamingManager.getObjectInstance.
     *
     * @param reference the reference instance to resolve into an object
     *      instance.
     * @param name the name of the value to be resolved
     * @param context to be passed to Object Factory
     * @param environment to be passed to Object Factory
     * @return the resolved reference.
     * @throws NamingException if the reference cannot be turned into
     *      an instance.
     */
    private Object resolve( Object reference, Name name, Context context, Hashtable environment )
        throws NamingException
    {
        try
        {
            return NamingManager.getObjectInstance(
                    reference,
                        name,
                        context,
                        environment );
        }
        catch ( Exception e )
        {
            // Every failure, including one thrown by a factory, becomes a NamingException whose
            // message carries the reference and the cause's text. No root cause is set.
            throw new NamingException("Error resolving reference <" + reference + "> : " + e);
        }
    }

    /**
     * Write an instance binding to a data output.
     *
     * An already streamed form or a raw byte array is written as is;
     * otherwise the serializable form of the value is serialized first.
     *
     * @param output the DataOutput into which the marshalled form of
     *        the instance is written.
     * @throws IOException if the instance cannot be marshalled to the
     *      supplied DataOutput.
     */
    public void write( DataOutput output )
        throws IOException, NamingException
    {
        // Order matters here. Existing streamed bytes win, so a binding read from a stream is
        // written back byte for byte without being deserialized.
        if ( m_streamedValue != null )
            write( output, m_streamedValue );
        else
            if ( m_value instanceof byte[] )
                write( output, (byte[])m_value );
        else
        {
            Serializable serializable = getSerializable();

            // A value that is neither Serializable nor Referenceable cannot be written, and this
            // fails unchecked rather than with an IOException.
            if ( serializable == null)
                throw new RuntimeException("May not convert " + m_value + " to byte array");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(serializable);

            // The serialized bytes are cached, so later writes reuse them. From then on
            // getSerializationType reports SERIALIZED_OBJECT.
            write( output, m_streamedValue = baos.toByteArray() );
        }
    }

    /**
     * Write a raw byte array to the output.
     * @param output the raw data output.
     * @param streamValue the value to be written.
     * @throws IOException in the event of a communcations I/O error, or
     *      if the underlying storage media has been exhausted.
     */
    private void write( DataOutput output, byte[] streamValue )
        throws IOException
    {
        output.writeInt( getSerializationType() );
        output.writeInt( streamValue.length );
        output.write( streamValue );
    }

    /**
     * Return the type of serialization within use to encode the
     * stream value.
     *
     * @return the type of serialization stream in use.
     */
    private int getSerializationType()
    {
        // The type comes from the fields themselves. A byte[] value counts as raw only while no
        // streamed form exists, which keeps a read and write round trip on the same type.
        return isByteArray() ? RAW_BYTE_ARRAY : SERIALIZED_OBJECT;
    }

    /**
     * Returns true if the value is a byte array.
     *
     * @return true if the value is a byte array.
     */
    private boolean isByteArray()
    {
        return m_streamedValue == null && m_value instanceof byte[];
    }

    /**
     * Returns true if this object can serialize itself.
     * @return true if this context binding is serializable.
     */
    public boolean isSerializableValue()
    {
        try {
            // Having a streamed form is enough, with no deserialization needed. A NamingException
            // from getReference is reported as false.
            return m_streamedValue != null || getSerializable() != null;
        }
        catch (NamingException e)
        {
        }
        return false;
    }

    /**
     * Return a String representation of the object.
     * @return a String representation including the resolved value.
     */
    public String toString()
    {
        try {
            // Calls getValue, so printing a binding may deserialize it and resolve a Reference,
            // and it caches the result as a side effect.
            return getClass()+" [ value="+getValue()+" ]";
        }
        catch (NamingException e)
        {
            return getClass()+"  unable to resolve value... "+e;
        }
    }

    /** Indicates that the byte array contains raw bytes. */
    private static final int RAW_BYTE_ARRAY = 0;

    /** Indicates that the byte array contains a serialized object. */
    private static final int SERIALIZED_OBJECT = 1;

    /**
     * The JNDI context binding which may either be a raw object or a
     * JNDI Reference.
     */
    private Object m_value;

    /** The serializable representation of the JNDI binding. */
    private Serializable m_serializable;

    /** Stores the streamed form of the JNDI binding. */
    private byte[] m_streamedValue;

    /**
     * Obatin a JNDI reference from a value.
     * @param value the value to be converted.
     * @return the resulting JNDI Reference, or null if the value is not
     *      Referenceable.
     * @throws NamingException if the referencing operation fails.
     */
    protected Reference getReference(Object value)
        throws NamingException
    {
        return (value instanceof Referenceable) ? ((Referenceable)value).getReference() : null;
    }

    /**
     * Obtain a serializable Java instance from the binding.
     *
     * @return the serializable instance that represents the encoded form
     *      of the JNDI binding.
     * @throws NamingException if a JNDI naming operation fails
     */
    public Serializable getSerializable()
        throws NamingException
    {
        // Unlike getValue, a failure to deserialize the bytes yields null here rather than an
        // exception.
        if (m_serializable != null)
            return m_serializable;

        if (m_value == null)
        {
            try
            {
                if (m_streamedValue == null)
                    return null;
                m_serializable = deserialize(m_streamedValue);
                return m_serializable;
            }
            catch (IOException e)
            {
            }
            catch (ClassNotFoundException e)
            {
            }
            return null;
        }
        // A Serializable value is used directly; otherwise a Referenceable value contributes its
        // Reference. Any other value leaves null, which write rejects.
        m_serializable = (m_value instanceof Serializable) ? (Serializable)m_value : getReference(m_value);
        return m_serializable;
    }
}
