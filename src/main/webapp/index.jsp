<%-- The web root opens the init console's log-in. --%><% response.sendRedirect(request.getContextPath() + "/initconfig/GovernorServlet"); %>
