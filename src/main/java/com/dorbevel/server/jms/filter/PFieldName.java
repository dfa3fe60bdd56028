/*
 * Resolves an identifier in a filter to a typed field expression. convert first checks that the
 * Query's format knows the field, then asks the Query for a FieldAccess. Finally it picks a
 * field-name node class from the format's type code and passes it the name and that accessor.
 */
package com.dorbevel.server.jms.filter;

class PFieldName extends PNode
{
  PTokenIdent m_name;

  PFieldName(PTokenIdent name)
  {
    this.m_name = name;
  }

  String getFieldName()
  {
    return this.m_name.m_ident;
  }

  IExpression convert(Query q)
    throws QuerySemanticException
  {
    String fieldName = getFieldName();
    // A name missing from the format is rejected before any accessor is requested.
    FormatField f = q.getFormat().lookupField(fieldName);
    if (f == null) {
      throw Query.semanticError(new StringBuffer().append("field name ").append(fieldName).append(" not in format for: ").append(this).toString());
    }

    FieldAccess acc = null;
    // NoSuchFieldException and UnsupportedFieldException both become the same semantic error, so
    // the message does not tell them apart.
    try {
      acc = q.getFieldAccess(fieldName);
    } catch (NoSuchFieldException nsfEx) {
      throw Query.semanticError(new StringBuffer().append("field name ").append(fieldName).append(" not valid for: ").append(this).toString());
    } catch (UnsupportedFieldException uEx) {
      throw Query.semanticError(new StringBuffer().append("field name ").append(fieldName).append(" not valid for: ").append(this).toString());
    }

    Expression expression;
    // The format's type code picks the node class: 1 boolean, 2 int, 3 string, 4 long, 5 float, 6
    // double, 7 dynamic. Any other code is a semantic error.
    switch (f.getType()) {
    case 1:
      expression = new BooleanFieldName(fieldName, acc);
      break;
    case 2:
      expression = new IntegerFieldName(fieldName, acc);
      break;
    case 3:
      expression = new StringFieldName(fieldName, acc);
      break;
    case 4:
      expression = new LongFieldName(fieldName, acc);
      break;
    case 5:
      expression = new FloatFieldName(fieldName, acc);
      break;
    case 6:
      expression = new DoubleFieldName(fieldName, acc);
      break;
    case 7:
      expression = new DynamicFieldName(fieldName, acc);
      break;
    default:
      throw Query.semanticError(new StringBuffer().append("type not yet implemented: ").append(f.getType()).append(" for ").append(this).toString());
    }

    return expression;
  }

  public String toString()
  {
    return this.m_name.toString();
  }
}
