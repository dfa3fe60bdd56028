package example;

/**
 * The example application's entity bean: an account whose primary key is its name, with a
 * balance kept on the server from create until remove.
 */
public class AccountBean
{
    private int m_balance;

    /**
     * The returned name is the primary key that findByPrimaryKey looks up.
     */
    public String ejbCreate(String name, int balance)
    {
        m_balance = balance;
        return name;
    }

    public int deposit(int amount)
    {
        m_balance += amount;
        return m_balance;
    }

    public int getBalance()
    {
        return m_balance;
    }
}
