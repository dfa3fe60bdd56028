package example;

/**
 * The example application's stateful session bean: a count kept between the calls of one
 * session, started at 0 or at the value given to create.
 */
public class CounterBean
{
    private int m_count;

    /**
     * Leaves the count at the int default, 0.
     */
    public void ejbCreate()
    {
    }

    public void ejbCreate(int start)
    {
        m_count = start;
    }

    public int increment()
    {
        // Pre-increment: from 0 the first call returns 1.
        return ++m_count;
    }

    public int getCount()
    {
        return m_count;
    }
}
