/*
 * ClassData linked to resolved supertype and interface objects, so hierarchy questions are
 * answered by following references. calculateAllInterfaceTypes collects every reachable interface
 * through addAllInterfaces, which removes duplicates by identity and recurses into
 * superinterfaces. add and grow manage the null-padded arrays this uses, and isSuperClass walks
 * the supertype chain.
 */
package com.dorbevel.bytecode;

public class LinkedClassData extends ClassData
{
  public ClassSerialization serialization;

  public LinkedClassData superType;
  public LinkedClassData[] interfaceTypes;

  public LinkedClassData[] allInterfaceTypes;

  /**
   * Without direct interfaces it inherits the supertype's set; otherwise the supertype's
   * interfaces are added after the direct ones. The result may contain trailing null slots.
   */
  public LinkedClassData[] calculateAllInterfaceTypes()
  {
    if (interfaceTypes == null)
    {
      if (superType != null)
        return superType.calculateAllInterfaceTypes();
      else
        return null;
    }

    // This local shadows the allInterfaceTypes field, which this method never assigns. The array
    // starts with four slots and doubles as needed.
    LinkedClassData[] allInterfaceTypes = new LinkedClassData[4];

    for (int i = 0; i < interfaceCount; i++)
      allInterfaceTypes = interfaceTypes[i].addAllInterfaces(allInterfaceTypes);

    if (superType != null)
    {
      LinkedClassData[] inherited = superType.calculateAllInterfaceTypes();
      if (inherited != null)
        for (int i = 0; i < inherited.length && inherited[i] != null; i++)
          allInterfaceTypes = inherited[i].addAllInterfaces(allInterfaceTypes);
    }

    return allInterfaceTypes;
  }

  public LinkedClassData[] addAllInterfaces(LinkedClassData[] existing)
  {
    // The scan can stop at the first null because add always fills the first free slot, which
    // keeps entries packed at the front. Finding this same object means it and its superinterfaces
    // were already collected.
    for (int i = 0; i < existing.length; i++)
    {
      if (existing[i] == null)
        break;
      if (existing[i] == this)
        return existing;
    }

    existing = add(existing, this);

    if (interfaceCount != 0)
      for (int i = 0; i < interfaceCount; i++)
        existing = interfaceTypes[i].addAllInterfaces(existing);

    return existing;
  }

  public static LinkedClassData[] add(LinkedClassData[] input, LinkedClassData element)
  {
    for (int i = 0; i < input.length; i++)
      if (input[i] == null)
      {
        input[i] = element;
        return input;
      }

    // When no null slot is left, grow doubles the length and the element goes into the first new
    // slot; a full length-4 array becomes length 8 with the element at index 4.
    int pos = input.length;
    input = grow(input);
    input[pos] = element;

    return input;
  }

  public static LinkedClassData[] grow(LinkedClassData[] input)
  {
    LinkedClassData[] newInput = new LinkedClassData[input.length * 2];
    System.arraycopy(input, 0, newInput, 0, input.length);

    return newInput;
  }

  /**
   * Compares by identity starting with this class itself, so a class counts as its own superclass.
   */
  public boolean isSuperClass(ClassData other)
  {
    LinkedClassData current = this;

    do
    {
      if (current == other)
        return true;

      current = current.superType;
    }
    while (current != null);

    return false;
  }
}
