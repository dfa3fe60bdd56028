/*
 * Circular doubly linked list built around a sentinel Node whose object is the list itself; an
 * empty list is the sentinel linked to itself. Callers create Nodes and pass them to add, which
 * appends them just before the sentinel. A node is later unlinked with Node.remove.
 */
package com.dorbevel.server.jms;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class NList
{
  static class Node
  {
    private Node next = this;
    private Node prev = this;

    private final Object object;

    Node(final Object object)
    {
      this.object = object;
    }

    /**
     * Leaves the removed node linked to itself, so calling remove again changes nothing.
     */
    void remove()
    {
      prev.next = next;
      next.prev = prev;
      next = prev = this;
    }
  }

  void add(final Node node)
  {
    final Node prev = list.prev;
    node.prev = prev;
    node.next = list;
    prev.next = node;
    list.prev = node;
  }

  /**
   * On an empty list the loop runs once, over the sentinel alone.
   */
  void clear()
  {
    Node ptr = list.next;

    do
    {
      final Node next = ptr.next;
      ptr.next = ptr.prev = ptr;
      ptr = next;
    }
    while (ptr != list);

    // the sentinel must also forget the detached nodes
    list.next = list.prev = list;
  }

  Iterator iterator()
  {
    return new Iter(list);
  }

  /**
   * Walks from the sentinel's next node until it comes back to the sentinel; remove is not
   * supported.
   */
  private static class Iter implements Iterator
  {
    private final Node list;
    private Node ptr;

    Iter(final Node list)
    {
      this.list  = list;
      ptr = this.list.next;
    }

    public boolean hasNext()
    {
      return ptr != list;
    }

    public Object next()
    {
      if (ptr == list)
        throw new NoSuchElementException();

      final Object result = ptr.object;
      ptr = ptr.next;
      return result;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  private final Node list = new Node(this);
}
