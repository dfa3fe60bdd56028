package oracle.as.j2ee.transaction.tpc;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A transaction branch id held by value: a copy of any Xid's format id, global transaction id and
 * branch qualifier, equal to every Xid with the same three parts, whatever its class.
 */
public class NormalXid implements Xid, Serializable
{
    public NormalXid(Xid xid)
    {
        // This argument order (gid, format id, bqual) differs from the Xid getters' order.
        this(xid.getGlobalTransactionId(), xid.getFormatId(), xid.getBranchQualifier());
    }

    public NormalXid(byte[] gid, int formatId, byte[] bqual)
    {
        m_formatId = formatId;
        // Null ids become empty arrays, so equals and hashCode need no null checks, and the copies
        // keep later changes to the caller's arrays out.
        m_gid = (gid == null) ? new byte[0] : gid.clone();
        m_bqual = (bqual == null) ? new byte[0] : bqual.clone();
    }

    public int getFormatId()
    {
        return m_formatId;
    }

    public byte[] getGlobalTransactionId()
    {
        // A copy is returned, so callers cannot change this id or its hash.
        return m_gid.clone();
    }

    public byte[] getBranchQualifier()
    {
        return m_bqual.clone();
    }

    public boolean equals(Object o)
    {
        // Any Xid class compares by content, not only NormalXid.
        if (!(o instanceof Xid))
            return false;
        Xid x = (Xid) o;
        return m_formatId == x.getFormatId() && Arrays.equals(m_gid, x.getGlobalTransactionId())
            && Arrays.equals(m_bqual, x.getBranchQualifier());
    }

    public int hashCode()
    {
        // Multiplying by 31 keeps a swapped gid and bqual from giving the same hash.
        return m_formatId ^ Arrays.hashCode(m_gid) ^ (31 * Arrays.hashCode(m_bqual));
    }

    /**
     * The format id and both ids in hex, e.g. "Xid[1:0a0b:01]".
     */
    public String toString()
    {
        return "Xid[" + m_formatId + ":" + hex(m_gid) + ":" + hex(m_bqual) + "]";
    }

    private static String hex(byte[] b)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
        {
            // High nibble first, then low; the mask undoes sign extension, e.g. byte -1 gives
            // "ff".
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b[i] & 0xf, 16));
        }
        return sb.toString();
    }

    private final int m_formatId;
    private final byte[] m_gid;
    private final byte[] m_bqual;

    static final long serialVersionUID = 3311283436418911741L;
}
