package com.valmeto.ilm.tdms.mapgen.compiler.translators.sql;

import com.valmeto.ilm.tdms.mapgen.compiler.algebra.ConstantExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expcode;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Expression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldAccessExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FieldBinding;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.FunctionExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.OpaqueExpression;
import com.valmeto.ilm.tdms.mapgen.compiler.algebra.Type;
import com.valmeto.ilm.tdms.mapgen.xml.rules.map.impl.DataSourceType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generates SQL statement from a SQL Relational algebra block
 * 
 * This module knows how to prefix/ infix certain specific functions, such as
 * +, - etc.
 */
public class SQLGenerator
{
   /*
    *  Aliases are generated as "t" followed by a consecutive number.
    */
   private int                aliasCounter = 0;
   
   private String joinType;

   private DataSourceType dbType;

   private static final char SQL_FORMAT_CHARTACTER = ' ';

   private static final String TABLE_NAME_PLACEHOLDER = "&TABLE_NAME";

   /**
    * Main accessor method for the class.
    * 
    * @param relation
    *           The relation to generate SQL for
    * @param columns
    *           Only these columns to be projected. If null, assume all
    *           columns; if it contains "*", select * is generated.
    * @param joinType
    *           "IN" to render a single-condition join as an IN condition
    * @return the generated SQL statement
    */
   public String generateSQL( SQLRelation relation, Set< String > columns, String joinType )
   {
      
      // Join type and database type are stored per call, so one instance holds the state of the
      // call in progress.
      this.joinType = joinType;
      
      this.dbType = getDbType( relation );
      
      // Only a select can be the top-level statement.
      if ( relation.getKind() != SQLRelationKind.SELECT )
         throw new IllegalStateException();
      
      StringBuilder buffer = new StringBuilder();
      generateSQL( buffer, null, null, relation, 0, columns );
      return buffer.toString();
   }

   /**
    * The database type comes from the leftmost table. Joins and set operations follow their left
    * child. Any other kind gives null.
    */
   private DataSourceType getDbType( SQLRelation relation )
   {
      switch ( relation.getKind() )
      {
         case TABLE:
            return ( ( Table ) relation ).getTable().getConnectionType();
         case JOIN:
            return getDbType( ( ( JoinBlock ) relation ).getLeft() );
         case SELECT:
            return getDbType( ( ( SelectBlock ) relation ).getFrom() );
         case SET:            
            return getDbType( ( ( SetBlock ) relation ).getLeft() );         
      }
      return null;
   }

   /**
    * Generates a select statement; nested selects are parenthesized and
    * followed by the given alias.
    * 
    * @param buffer
    * @param alias
    * @param sb
    * @param nesting
    * @param columns
    */
   private void generateSelectSQL( StringBuilder buffer, String alias, SelectBlock sb, int nesting,
         Set< String > columns )
   {

      if ( nesting > 0 )
         buffer.append( "(" );

      SQLRelation from = sb.getFrom();

      // If the from query is going to be a join, pre-generate the
      // table aliases, so that we know these in advance.
      String[] aliases;

      // Field accesses index this array by child index (see generateSQL for expressions), so a
      // join needs one alias for each side. The counter is never reset, so numbering continues
      // across calls on the same instance.
      if ( from.getKind() == SQLRelationKind.JOIN ) aliases = new String[] { createTableAlias(), createTableAlias() };
      else aliases = new String[] { createTableAlias() };

      boolean first = true;

      /**
       * return the column names as defined in the DM rule column-mapping.
       * <code>table1.column1 as "column1",... </code>
       */
      buffer.append( "select " );

      // If * has been selected then return only * and dont' alias it to any real
      // field.
      if ( columns != null && columns.contains( "*" ) ) buffer.append( "*" );
      else
      {
         for ( Map.Entry< String, FieldBinding > e : sb.getProjection().entrySet() )
         {
            // A null column set projects every entry. Otherwise only the listed names are
            // projected.
            if ( columns != null && !columns.contains( e.getKey() ) ) continue;
            if ( !first ) buffer.append( ", " );
            generateSQL( buffer, aliases, e.getValue().getValues()[ 0 ] );
            // The projection name is double-quoted, so its case is kept as written.
            buffer.append( " as " ).append( "\"" ).append( e.getKey() ).append( "\"" );
            first = false;
         }
      }

      buffer.append( SQLGenerator.SQL_FORMAT_CHARTACTER ).append( "from " );

      // The from relation is generated one level deeper, so a nested select gets parentheses and
      // the alias aliases[0].
      generateSQL( buffer, aliases[ 0 ], aliases, from, nesting + 1, null );

      List< Expression > where = sb.getWhere();
      if ( where != null && !where.isEmpty() )
      {
         buffer.append( SQLGenerator.SQL_FORMAT_CHARTACTER ).append( "where " );
         first = true;

         for ( Expression e : where )
         {
            if ( !first ) buffer.append( " and " );
            generateSQL( buffer, aliases, e );
            first = false;
         }
      }

      List< Expression > groupby = sb.getGroupby();
      if ( groupby != null && !groupby.isEmpty() )
      {
         buffer.append( SQLGenerator.SQL_FORMAT_CHARTACTER ).append( "group by " );
         first = true;
         for ( Expression e : groupby )
         {
            if ( !first ) buffer.append( ", " );
            generateSQL( buffer, aliases, e );
            first = false;
         }
      }

      List< Expression > having = sb.getHaving();
      if ( having != null && !having.isEmpty() )
      {
         buffer.append( SQLGenerator.SQL_FORMAT_CHARTACTER ).append( "having " );

         first = true;
         for ( Expression e : having )
         {
            if ( !first ) buffer.append( " and " );
            generateSQL( buffer, aliases, e );
            first = false;
         }
      }

      List< Expression > orderby = sb.getOrderby();
      if ( orderby != null && !orderby.isEmpty() )
      {
         // Ensure that order by is rendered only at top level.
         if ( nesting == 0 )
         {
            buffer.append( SQLGenerator.SQL_FORMAT_CHARTACTER ).append( "order by " );
            first = true;
            for ( Expression e : orderby )
            {
               if ( !first ) buffer.append( ", " );

               if ( e.getExpcode() == Expcode.FIELD_ACCESS )
               {
                  FieldAccessExpression fae = ( FieldAccessExpression ) e;
                  int childIndx = fae.getChildIndex();
                  // Order by is rendered only at top level and must refer to the first alias, so
                  // the child index is forced to 0 for rendering. It is then restored so the
                  // shared expression keeps its original value for any later use.
                  fae.setChildIndex( 0 );
                  generateSQL( buffer, aliases, e );
                  fae.setChildIndex( childIndx );
               }
               else
               {
                  generateSQL( buffer, aliases, e );
               }

               first = false;
            }
         }
      }

      // A nested select is closed and followed by its alias, e.g. ") t1".
      if ( nesting > 0 ) buffer.append( ") " ).append( alias );
   }

   /**
    * Generates an inner or semi join as an EXISTS subquery, or, when the join
    * type is IN and there is exactly one join condition, as a single-column
    * IN condition.
    * 
    * @param buffer
    * @param alias
    * @param innerAliases
    * @param reln
    * @param nesting
    * @param columns
    */
   private void generateJoinSQL( StringBuilder buffer, String alias, String[] innerAliases, JoinBlock reln, int nesting,
         Set< String > columns )
   {
      switch ( reln.getJoinType() )
      {
         case INNER:
         case SEMI:
         {
            Set< String > joinColumn = new HashSet<String>();

            // Without exactly one condition and join type "IN", the join is written as an EXISTS
            // subquery, which handles any number of conditions.
            if ( reln.getJoinCondition().size() != 1 || !"IN".equalsIgnoreCase( this.joinType ) )
            {
               buffer.append( "(select * from " );
               generateSQL( buffer, innerAliases[ 0 ], innerAliases, reln.getLeft(), nesting + 1, columns );
               buffer.append( " where exists(select * from " );
               generateSQL( buffer, innerAliases[ 1 ], innerAliases, reln.getRight(), nesting + 1, columns );
               buffer.append( " where " );
               boolean first = true;

               for ( Expression[] e : reln.getJoinCondition() )
               {
                  if ( !first ) buffer.append( " and " );
                  // The join conditions always have two columns, left=right
                  generateSQL( buffer, innerAliases, e[ 0 ] );
                  buffer.append( " = " );
                  generateSQL( buffer, innerAliases, e[ 1 ] );
                  first = false;
               }
               // Closes both the exists( and the outer "(select * from". The alias follows with no
               // space, e.g. "))t2".
               buffer.append( "))" ).append( alias );
            }
            else
            {
               buffer.append( "(select * from " );
               SQLRelation left = reln.getLeft();
               SelectBlock sb = null;
               if ( left.getKind() == SQLRelationKind.SELECT && ( ( SelectBlock ) left ).getFrom().getKind() == SQLRelationKind.TABLE )
               {
                  sb = ( SelectBlock ) left;
                  generateTableSQL( buffer, innerAliases[ 0 ], ( Table ) sb.getFrom() );
               }
               else
               {
                  // When the left side is not a plain select over a table, it is nested and
                  // selects "*".
                  generateSQL( buffer, innerAliases[ 0 ], innerAliases, reln.getLeft(), nesting + 1, new HashSet<String>( Arrays.asList( "*" ) ) );
               }

               buffer.append( " where " );
               boolean first = true;

               if ( sb != null )
               {
                  // replicate filters for left child
                  List< Expression > where = sb.getWhere();
                  if ( where != null && !where.isEmpty() )
                  {
                     first = true;
                     for ( Expression e : where )
                     {
                        if ( !first ) buffer.append( " and " );
                        // The left table's filters are copied into this where clause. They are
                        // qualified with a one-element alias array, so only child index 0 can
                        // appear in them.
                        generateSQL( buffer, new String[]{ alias }, e );
                        first = false;
                     }
                  }
               }

               // we have only one join condition - transform into single-column IN condition
               Expression[] e = reln.getJoinCondition().get( 0 );

               // first is still true when no left filter was copied, so no leading "and" is
               // written.
               if ( !first ) buffer.append( " and " );

               // First goes left column
               buffer.append( ( ( FieldAccessExpression ) e[ 0 ] ).getFieldName() ).append( " IN " );

               // Second goes inside sub-select
               joinColumn.add( ( ( FieldAccessExpression ) e[ 1 ] ).getFieldName() );
               // Passing only the right-hand join column makes the sub-select project exactly one
               // column, as IN requires.
               generateSQL( buffer, innerAliases[ 1 ], innerAliases, reln.getRight(), nesting + 1, joinColumn );
               // drop the trailing alias of the sub-select
               buffer.delete( buffer.lastIndexOf( " ", buffer.length() ), buffer.length() );
               // Closes the outer "(select * from". The alias follows with no space.
               buffer.append( ")" ).append( alias );
            }

         }
            break;

         default:
            throw new UnsupportedOperationException();
      }
   }

   private void generateSetUnionSQL( StringBuilder buffer, String alias, String[] innerAliases, SetBlock setUnion, int nesting,
         Set< String > columns )
   {
      switch ( setUnion.getSetOperation() )
      {
         case SET_UNION:
         case BAG_UNION:

            buffer.append( "(select * from " );
            generateSQL( buffer, innerAliases[ 0 ], innerAliases, setUnion.getLeft(), nesting + 1, columns );
            /**
             * By default we follow SET semantics and use SQL UNION which does DISTINCT operation.
             * If you plan to have BAGs supported, the change required here is to use UNION ALL.
             */
            buffer.append( " UNION select * from " );
            // Both sides of the union reuse the first inner alias. UNION removes duplicates, so
            // bag union is also written with set semantics.
            generateSQL( buffer, innerAliases[ 0 ], innerAliases, setUnion.getRight(), nesting + 1, columns );
            buffer.append( ")" ).append( alias );

            break;
         default:
            throw new UnsupportedOperationException();
      }
   }

   /**
    * Appends the (owner-qualified) table name with its alias, inserting the
    * table's optimizer hint into the last select for Oracle.
    *
    * @param buffer
    * @param alias
    * @param table
    */
   private void generateTableSQL( StringBuilder buffer, String alias, Table table )
   {
      String strHint = null;
      if( ( strHint = table.getOptimizerHint() ) != null && !strHint.trim().isEmpty() )
      {
         // Based on the DataSource Type methods are defined which can introduce db specific optimized hint during SQL
         // generation
         switch( this.dbType )
         {
            case Oracle:
               strHint =
                     new StringBuilder( " /*+  " ).append( strHint.replaceAll( "(?i)" + TABLE_NAME_PLACEHOLDER, alias ) ).append( "  */  " )
                           .toString();
               final String selectString = "select ";
               buffer.insert( buffer.lastIndexOf( selectString ) + selectString.length(), strHint );
            break;

            default:
            break;
         }
      }

      String ownerName = table.getOwnerName();
      // The owner prefix is written only when the owner is non-blank.
      if ( ownerName != null && ownerName.trim().length() > 0 )
      {
         // if owner of table is populated in metainfo rule
         buffer.append( ownerName ).append( '.' );
      }
      buffer.append( table.getTable().getName() ).append( " " ).append( alias );
   }

   /**
    * @param buffer
    * @param alias
    * @param innerAliases
    * @param reln
    * @param nesting
    * @param columns
    */
   private void generateSQL( StringBuilder buffer, String alias, String[] innerAliases, SQLRelation reln, int nesting,
         Set< String > columns )
   {
      switch ( reln.getKind() )
      {
         case TABLE:
            generateTableSQL( buffer, alias, ( Table ) reln );
            break;

         case JOIN:            
            generateJoinSQL( buffer, alias, innerAliases, (JoinBlock) reln, nesting, columns );
            break;

         case SELECT:            
            generateSelectSQL( buffer, alias, (SelectBlock) reln, nesting, columns );
            break;
         
         case SET:
            generateSetUnionSQL( buffer, alias, innerAliases, (SetBlock) reln, nesting, columns );
            break;

         default:
            throw new UnsupportedOperationException();
      }
   }

   /**
    * @param buffer
    * @param aliases
    * @param expr
    */
   private void generateSQL( StringBuilder buffer, String[] aliases, Expression expr )
   {
      switch ( expr.getExpcode() )
      {
         case FIELD_ACCESS:

            FieldAccessExpression fa = ( FieldAccessExpression ) expr;
            buffer.append( aliases[ fa.getChildIndex() ] ).append( '.' ).append( fa.getFieldName() );
            break;

         case FUNCTION:
         {
            FunctionExpression fe = ( FunctionExpression ) expr;

            if ( "-transform".equals( fe.getName() ) )
            {
               Expression arg = fe.getArguments().get( 0 );
               // Counts the wrapper functions opened, so the same number of parentheses is closed
               // after the argument. Example: both options give LOWER(RTRIM(t0.name)).
               int closeParen = 0;
               // Case and trailing-space handling apply only to character types. Other arguments
               // are written unchanged.
               if ( arg.getType() != null && Type.isCharacterType( arg.getType().getBaseType() ) )
               {
                  if ( Boolean.TRUE.equals( fe.getOption( Expression.Option.CASE_INSESTITIVE ) ) )
                  {
                     buffer.append( "LOWER(" );
                     closeParen++;
                  }

                  if ( Boolean.TRUE.equals( fe.getOption( Expression.Option.TRIM_RIGHT_WS ) ) )
                  {
                     buffer.append( "RTRIM(" );
                     closeParen++;
                  }
               }

               generateSQL( buffer, aliases, arg );

               for ( int i = 0; i < closeParen; i++ )
                  buffer.append( ')' );

               return;
            }

            /**
             * If the function is linked to a corresponding SQL function,
             * it can always be generated in prefix code
             */

            if ( SQLUtils.SQL_PREFIX_FUNCTIONS.containsKey( fe.getName().toLowerCase() ) )
            {
               String sqlFn = SQLUtils.SQL_PREFIX_FUNCTIONS.get( fe.getName().toLowerCase() );

               buffer.append( sqlFn ).append( '(' );
               boolean first = true;
               for ( Expression e : fe.getArguments() )
               {
                  if ( !first ) buffer.append( ", " );
                  generateSQL( buffer, aliases, e );
                  first = false;
               }
               buffer.append( ')' );
            }
            else if ( SQLUtils.SQL_INFIX_FUNCTIONS.containsKey( fe.getName().toLowerCase() ) )
            {
               String sqlFn = SQLUtils.SQL_INFIX_FUNCTIONS.get( fe.getName().toLowerCase() );
               // Infix functions use exactly the first two arguments.
               createInfixOperand( buffer, aliases, fe.getArguments().get( 0 ) );
               buffer.append( ' ' ).append( sqlFn ).append( ' ' );
               createInfixOperand( buffer, aliases, fe.getArguments().get( 1 ) );
            }
            else
            {
               // A function with no SQL mapping cannot be rendered.
               throw new IllegalStateException();
            }
         }
            break;

         case CONSTANT:
            // The constant's value is appended as it is, with no quoting added here.
            buffer.append( ( ( ConstantExpression ) expr ).getValue() );
            break;

         case VARIABLE:
            // Variables have no SQL form here and must not reach this point.
            throw new IllegalStateException();
         case OPAQUE:
            OpaqueExpression oE = ( OpaqueExpression ) expr;
            // Opaque text is copied verbatim into the statement.
            buffer.append( oE.getOpaqueString() );
         break;
      }
   }

   /**
    * @param buffer
    * @param aliases
    * @param operand
    */
   private void createInfixOperand( StringBuilder buffer, String[] aliases, Expression operand )
   {
      StringBuilder eBuf = buffer;
      // A nested infix operand is parenthesized, e.g. a + (b * c), so the output keeps the tree's
      // grouping whatever the SQL operator precedence. Other operands are written straight into
      // the main buffer.
      if ( operand.getExpcode() == Expcode.FUNCTION
            && SQLUtils.SQL_INFIX_FUNCTIONS.containsKey( ( ( FunctionExpression ) operand ).getName().toLowerCase() ) )
      {
         // Nested infix operators must always be parenthesized
         eBuf = new StringBuilder();
         eBuf.append( '(' );
      }

      generateSQL( eBuf, aliases, operand );

      if ( eBuf != buffer )
      {
         eBuf.append( ')' );
         buffer.append( eBuf.toString() );
      }
   }

   /**
    * Generate an alias for a table
    * 
    * @return the next alias
    */
   private String createTableAlias()
   {
      // Produces t0, t1, t2, and so on.
      return new StringBuilder( "t" ).append( aliasCounter++ ).toString();
   }
}
